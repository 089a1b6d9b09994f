/*
 * Groups the ad slots of one response: popup, banner and full-screen items, a flow-info block and
 * a reward-video item. fromJson passes each JSON section to that section's own parser, so any
 * section that is absent or not an object leaves its field null.
 */
package com.taltetro.ad.sdk.http.bean.csh;

import java.io.Serializable;

import org.json.JSONObject;

public class AdConfig implements Serializable {
    public static AdConfig fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        AdConfig adConfig = new AdConfig();
        adConfig.setPopup(AdItem.fromJson(object.optJSONObject("popup")));
        adConfig.setBanner(AdItem.fromJson(object.optJSONObject("banner")));
        adConfig.setFull(AdItem.fromJson(object.optJSONObject("full")));
        // Two keys are all lower case ("flowinfo", "rewardvideo") while the fields use camel case.
        adConfig.setFlowInfo(FlowInfo.fromJson(object.optJSONObject("flowinfo")));
        adConfig.setRewardVideo(AdItem2.fromJson(object.optJSONObject("rewardvideo")));
        return adConfig;
    }

    private AdItem popup;   //弹层广告

    private AdItem banner; //banner广告

    private AdItem full;//全屏广告

    /**
     * Holds a list of AdItem entries together with a shared text, logo and channel id.
     */
    private FlowInfo flowInfo;

    private AdItem2 rewardVideo;//激励视频广告
    public AdItem2 getRewardVideo() {
        return rewardVideo;
    }

    public void setRewardVideo(AdItem2 rewardVideo) {
        this.rewardVideo = rewardVideo;
    }

    public AdItem getPopup() {
        return popup;
    }

    public void setPopup(AdItem popup) {
        this.popup = popup;
    }

    public AdItem getBanner() {
        return banner;
    }

    public void setBanner(AdItem banner) {
        this.banner = banner;
    }

    public AdItem getFull() {
        return full;
    }

    public void setFull(AdItem full) {
        this.full = full;
    }

    public FlowInfo getFlowInfo() {
        return flowInfo;
    }

    public void setFlowInfo(FlowInfo flowInfo) {
        this.flowInfo = flowInfo;
    }
}
