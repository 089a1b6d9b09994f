/*
 * Parses one monitoring entry from JSON. Each missing field becomes "", so an entry can come out
 * with an empty key or an empty value.
 */
package com.taltetro.ad.sdk.http.bean;

import org.json.JSONObject;

/**
 * A value to keep for install monitoring, stored under keyPrefix + keySuffix.
 */
public class MonitorApkInfo {

    static MonitorApkInfo fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        MonitorApkInfo info = new MonitorApkInfo();
        info.keyPrefix = object.optString("keyPrefix");
        info.keySuffix = object.optString("keySuffix");
        info.value = object.optString("value");
        return info;
    }

    private String keyPrefix;
    private String keySuffix;
    private String value;

    public String getKeyPrefix() {
        return keyPrefix;
    }

    public String getKeySuffix() {
        return keySuffix;
    }

    public String getValue() {
        return value;
    }
}
