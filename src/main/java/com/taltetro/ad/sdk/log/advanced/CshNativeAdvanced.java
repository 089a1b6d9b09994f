/*
 * Interface of a native ad whose views the app builds inside the ViewGroup from getOriginalView.
 * It exposes the ad's texts, icon and image URLs, a media view, and resume and destroy, and it
 * binds one click view for show and click events.
 */
package com.taltetro.ad.sdk.log.advanced;

import android.view.View;
import android.view.ViewGroup;

import com.taltetro.ad.sdk.listener.CshNativeInteractionAdvancedListener;

import java.util.List;

/**
 * A native ad whose views the app builds inside getOriginalView().
 */
public interface CshNativeAdvanced {
    String getTitle();

    String getDesc();

    String getSource();

    String getIconUrl();

    List<String> getImageList();

    int getId();

    int getInteractionType();

    int getImageMode();

    void resume();

    void destroy();

    ViewGroup getOriginalView();

    View getMediaView(boolean autoStartVideo);

    void registerViewForInteraction(ViewGroup container, View clickView, CshNativeInteractionAdvancedListener listener);
}
