package com.taltetro.ad.sdk;

import android.content.Context;

import com.taltetro.ad.sdk.util.download.DownLoadManager;

/**
 * Entry of the ad SDK: called once from the application with the SDK app id.
 */
public class CshSDK {

    private static String appId = "";

    public static void init(Context context, String appId) {
        CshSDK.appId = appId == null ? "" : appId;
        DownLoadManager.getInstance().init(context);
    }

    public static String getAppId() {
        return appId;
    }
}
