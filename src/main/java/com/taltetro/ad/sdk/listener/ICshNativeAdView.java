package com.taltetro.ad.sdk.listener;

import android.view.View;

/**
 * A template ad: add getOriginalView() to the screen, then call render().
 */
public interface ICshNativeAdView {
    View getOriginalView();

    void render();

    void destroy();

    void setVideoAdListener(CshVideoAdListener listener);
}
