/*
 * Wraps a reply that carries ads: the shared status, an AdConfig from the "ads" object, and a
 * free-text message.
 */
package com.taltetro.ad.sdk.http.bean.csh;

import com.taltetro.ad.sdk.http.bean.BaseResponse;
import com.taltetro.ad.sdk.http.bean.ResponseStatus;

import java.io.Serializable;

import org.json.JSONObject;

public class AdResponse extends BaseResponse implements Serializable {

    /**
     * A missing "status" or "ads" object leaves that field null, while a missing "message" becomes
     * the empty string. So after parsing, only the two object fields can be null.
     */
    public static AdResponse fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }

        AdResponse response = new AdResponse();
        response.setStatus(ResponseStatus.fromJson(object.optJSONObject("status")));
        response.setAds(AdConfig.fromJson(object.optJSONObject("ads")));
        response.setMessage(object.optString("message"));
        return response;
    }

    private AdConfig ads;

    private String message;

    public AdConfig getAds() {
        return ads;
    }

    public void setAds(AdConfig ads) {
        this.ads = ads;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
