/*
 * Delivers loaded template ad views, then reports each view's render failure, exposure, click and
 * close.
 */
package com.taltetro.ad.sdk.listener;

import android.view.View;

import java.util.List;

public interface CshFeedTemplateListener extends IAdListener {
    void onFeedLoad(List<ICshNativeAdView> list);

    void onRenderFail(View view, String msg);

    void onADExposure(View view);

    void onADClicked(View view);

    void onADClosed(View view);
}
