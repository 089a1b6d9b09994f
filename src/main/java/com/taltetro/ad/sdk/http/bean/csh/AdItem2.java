package com.taltetro.ad.sdk.http.bean.csh;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The reward-video slot of an ad answer ("rewardvideo"). The SDK reads none of its fields yet, so
 * only its presence is kept.
 */
public class AdItem2 implements Serializable {

    public static AdItem2 fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        return new AdItem2();
    }
}
