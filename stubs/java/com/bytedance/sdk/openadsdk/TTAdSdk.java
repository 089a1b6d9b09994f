/*
 * Stand-in for the Pangle (ByteDance) ad network SDK, which is not on any registry here.
 * com.bytedance.sdk.openadsdk.TTAdSdk: the SDK's one-time set-up; it keeps the configuration and
 * hands out the one TTAdManager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager adManager;

    public static synchronized void init(Context context, TTAdConfig config) {
        if (adManager == null) {
            adManager = new TTAdManager(config);
        }
    }

    public static synchronized TTAdManager getAdManager() {
        return adManager;
    }
}
