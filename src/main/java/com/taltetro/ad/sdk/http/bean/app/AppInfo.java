/*
 * Parses the "ret" payload of an app reply into channel ids, a code id, a notice URL and an app
 * name, all kept as strings.
 */
package com.taltetro.ad.sdk.http.bean.app;

import org.json.JSONObject;

public class AppInfo {

    /**
     * Returns null only for a null object. Every field uses optString, so absent keys become empty
     * strings and numeric values are stored in their string form.
     */
    public static AppInfo fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        AppInfo appInfo = new AppInfo();
        // Of these five values, only the two channel ids have getters.
        appInfo.setChannelAppId(object.optString("channelAppId"));
        appInfo.setChannelCodeId(object.optString("channelCodeId"));
        appInfo.setCodeId(object.optString("codeId"));
        appInfo.setNoticeUrl(object.optString("noticeUrl"));
        appInfo.setAppName(object.optString("appName"));
        return appInfo;
    }

    private String channelAppId;
    private String channelCodeId;
    private String codeId;
    private String noticeUrl;
    private String appName;

    public String getChannelAppId() {
        return channelAppId;
    }

    public void setChannelAppId(String channelAppId) {
        this.channelAppId = channelAppId;
    }

    public String getChannelCodeId() {
        return channelCodeId;
    }

    public void setChannelCodeId(String channelCodeId) {
        this.channelCodeId = channelCodeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
