/*
 * Parses a block of shared ad text, logo and channel id, plus a list of AdItem entries built one
 * per element of the "ads" array.
 */
package com.taltetro.ad.sdk.http.bean.csh;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowInfo {


    public static FlowInfo fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        FlowInfo flowInfo = new FlowInfo();
        flowInfo.setAdText(object.optString("adText"));
        flowInfo.setAdLogo(object.optString("adLogo"));
        flowInfo.setChannelId(object.optInt("channelId"));
        // ads stays null when the key is absent or not an array. An element that is not an object
        // yields null from optJSONObject and from AdItem.fromJson, and that null is still added,
        // so the list size always equals the array length.
        JSONArray jsonArray = object.optJSONArray("ads");
        if(jsonArray != null){
            List<AdItem> ads = new ArrayList<>();
            for(int i =0; i < jsonArray.length(); i++){
                AdItem adItem =AdItem.fromJson(jsonArray.optJSONObject(i));
                ads.add(adItem);
            }
            flowInfo.setAds(ads);
        }
        return flowInfo;
    }

    private String adText;
    private String adLogo;
    private int channelId;//渠道id
    private List<AdItem> ads;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public String getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    public List<AdItem> getAds() {
        return ads;
    }

    public void setAds(List<AdItem> ads) {
        this.ads = ads;
    }
}
