/*
 * Interface of a native ad whose data the app reads to build its own views; it then registers a
 * container, and optionally the clickable views within it, so that show and click reach a
 * CshNativeInteractionListener.
 */
package com.taltetro.ad.sdk.listener;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A native ad whose views the app builds itself.
 */
public interface CshNative {
    String getTitle();

    String getDescription();

    String getSource();

    CshImage getIcon();

    List<CshImage> getImageList();

    View getMediaView(boolean autoStartVideo);

    int getId();

    int getInteractionType();

    int getImageMode();

    void registerViewForInteraction(ViewGroup container, CshNativeInteractionListener listener);

    void registerViewForInteraction(ViewGroup container, List<View> clickableViews, CshNativeInteractionListener listener);

    void setDownloadListener(CshDownloadListener listener);
}
