/*
 * Wraps an app reply: the shared status plus the AppInfo parsed from the "ret" object.
 */
package com.taltetro.ad.sdk.http.bean.app;

import com.taltetro.ad.sdk.http.bean.BaseResponse;
import com.taltetro.ad.sdk.http.bean.ResponseStatus;

import org.json.JSONObject;

public class AppResponse extends BaseResponse {

    /**
     * If "status" or "ret" is absent or not an object, optJSONObject yields null and the matching
     * field stays null.
     */
    public static AppResponse fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        AppResponse response = new AppResponse();
        response.setStatus(ResponseStatus.fromJson(object.optJSONObject("status")));
        response.setAppInfo(AppInfo.fromJson(object.optJSONObject("ret")));
        return response;
    }

    private AppInfo appInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
