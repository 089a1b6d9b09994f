package com.taltetro.ad.sdk.http;

import android.text.TextUtils;

import com.taltetro.ad.sdk.hack.HttpCallback;
import com.taltetro.ad.sdk.http.bean.RequestParams;
import com.taltetro.ad.sdk.http.bean.ResponseStatus;
import com.taltetro.ad.sdk.http.net.Request;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.UIThread;

import org.json.JSONObject;

/**
 * Sends requests to the ad server. Its address comes from the system property "ad.server.url";
 * without it every request fails at once. An answer counts as served only when its "status" has
 * code 200; any other answer, a "no ad" one included, reaches onFailure with the status code and
 * description. The callback is always called on the main thread.
 */
public class HttpRequester {

    public static final String SERVER_URL_PROPERTY = "ad.server.url";

    public static void request(RequestParams params, final HttpCallback callback) {
        String serverUrl = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(serverUrl)) {
            UIThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(0, "no ad server (" + SERVER_URL_PROPERTY + " is not set)");
                }
            });
            return;
        }
        new Request(serverUrl, params.toBody(), new Request.Callback() {
            @Override
            public void onResponse(Request request, int httpCode, String body) {
                if (httpCode != 200) {
                    callback.onFailure(httpCode, "HTTP " + httpCode);
                    return;
                }
                ResponseStatus status = null;
                try {
                    status = ResponseStatus.fromJson(new JSONObject(body).optJSONObject("status"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (status == null) {
                    callback.onFailure(0, "no status in answer");
                } else if (status.getCode() != AdConstants.STATUS_OK) {
                    callback.onFailure(status.getCode(), status.getDesc());
                } else {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFailure(Request request, int code, String msg) {
                callback.onFailure(code, msg);
            }
        }).execute();
    }
}
