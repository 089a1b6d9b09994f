package com.taltetro.ad.sdk.toutiao;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

/**
 * Called by a template view just before it renders its ad, to attach the ad's listeners.
 */
public interface RenderCallback {
    void onPreRender(TTNativeExpressAd ad);
}
