/*
 * Holds one shared reward-video ad object, reached through a holder-class singleton, and turns
 * playback events into notifications on that ad. Callers must store the ad with setRewardVideoAd
 * before firing events, because every notify method checks it for null and silently drops the
 * event otherwise. Completion reports completion first and then a positive verification. Click
 * registration goes to a shared click helper and does not use the stored ad.
 */
package com.taltetro.ad.sdk.third.csh.rewardvideo;

import android.content.Context;
import android.view.View;

import com.taltetro.ad.sdk.adtype.CshRewardVideoAd;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.VideoAdItem;

import java.util.List;

public class CshRewardVideoHost {
    private CshRewardVideoAd rewardVideoAd;
    /**
     * Private, so the holder's instance is the only one.
     */
    private CshRewardVideoHost(){

    }
    public static CshRewardVideoHost getInstance(){
        return SingleTonHoulder.instance;
    }
    public static class SingleTonHoulder{
        /**
         * Created when the holder class is first initialized, normally on the first getInstance
         * call.
         */
        private static final CshRewardVideoHost instance = new CshRewardVideoHost();
    }

    public void setRewardVideoAd(CshRewardVideoAd rewardVideoAd){
        this.rewardVideoAd = rewardVideoAd;
    }

    public CshRewardVideoAd getRewardVideoAd(){
        return rewardVideoAd;
    }

    public void bindClickViews(Context context, VideoAdItem adItem, View container){
        if (adItem!=null)
            registerClickViews(context, adItem.getClickUrls(), container);
    }

    public void notifyExpose(Context context, VideoAdItem adItem){
        if (rewardVideoAd!=null && adItem!=null){
            rewardVideoAd.notifyRewardVideoADExpose();
        }
    }

    public void notifyComplete(Context context, VideoAdItem adItem){
        if (rewardVideoAd!=null && adItem!=null){
            rewardVideoAd.notifyRewardVideoComplete();
            rewardVideoAd.notifyRewardVideoVerify(true);
        }
    }
    /**
     * The error code comes from the ad item, while duration and vTime are passed on unchanged; the
     * context is not used.
     */
    public void notifyError(Context context, VideoAdItem adItem, int duration, String vTime){
        if (rewardVideoAd!=null && adItem!=null){
            rewardVideoAd.notifyRewardVideoError(adItem.getErrorCode(), duration, vTime);
        }
    }
    public void notifyClose(){
        if (rewardVideoAd!=null){
            rewardVideoAd.notifyRewardVideoClose();
        }
    }
    public void notifyBarClick(){
        if (rewardVideoAd!=null){
            rewardVideoAd.notifyRewardVideoBarClick();
        }
    }

    private void registerClickViews(Context context, List<String> clickUrls, View container){
        AdClickHelper.registerClick(context, clickUrls, container);
    }
}
