package com.lanbelio.share;

import java.util.HashMap;

/**
 * The share SDK settings read from a config file: app key, app secret and each platform's
 * settings (by platform name).
 */
public class MobSDKInfo {
    private final String appKey;
    private final String appSecret;
    private final HashMap<String, HashMap<String, Object>> devInfoMap;

    public MobSDKInfo(String appKey, String appSecret, HashMap<String, HashMap<String, Object>> devInfoMap) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.devInfoMap = devInfoMap;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public HashMap<String, HashMap<String, Object>> getDevInfoMap() {
        return devInfoMap;
    }
}
