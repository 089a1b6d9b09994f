/*
 * Stand-in for the Pangle (ByteDance) ad network SDK, which is not on any registry here.
 * com.bytedance.sdk.openadsdk.TTAdManager: makes the TTAdNative that ad requests go through.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
