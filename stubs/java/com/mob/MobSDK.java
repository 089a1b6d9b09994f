/*
 * Stand-in for MobSDK's com.mob.MobSDK (the ShareSDK/MobSDK share and social sign-in SDK is not on
 * any registry here). init only keeps the application context, which the ShareSDK stand-in uses to
 * tell whether the WeChat client is installed; no key is checked and nothing is sent anywhere.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
