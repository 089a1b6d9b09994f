/*
 * Loads reward video ads. The factory gives RewardVideoLoader for the GDT channel,
 * RewardVideoAdapter for the Toutiao channel and null for any other id. Each notify method
 * forwards one step of the video's life to every listener: load, cache, exposure, bar click,
 * completion, error, reward check and close. Only notifyRewardVideoADLoad hands over the ad object
 * that listeners use to start playback.
 */
package com.taltetro.ad.sdk.adtype;

import android.content.Context;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.RewardVideoAdConfiguration;
import com.taltetro.ad.sdk.gdt.RewardVideoLoader;
import com.taltetro.ad.sdk.listener.CshRewardVideoI;
import com.taltetro.ad.sdk.listener.CshRewardVideoListener;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.ThirdAdFactory;
import com.taltetro.ad.sdk.toutiao.RewardVideoAdapter;
import com.taltetro.ad.sdk.util.AdConstants;

/**
 * Reward video: the listener gets the loaded video (CshRewardVideoI) and starts it when it wants.
 */
public class CshRewardVideoAd extends BaseAdLoader<CshRewardVideoListener> {

    private static final ThirdAdFactory FACTORY = new ThirdAdFactory() {
        @Override
        public AdChannel create(BaseAdLoader loader, int channelId) {
            switch (channelId) {
                case AdConstants.CHANNEL_GDT:
                    return new RewardVideoLoader();
                case AdConstants.CHANNEL_TOUTIAO:
                    return new RewardVideoAdapter();
                default:
                    return null;
            }
        }
    };

    /**
     * Takes the reward-video configuration type rather than AdConfiguration, so only that kind can
     * build this loader.
     */
    public CshRewardVideoAd(Context context, RewardVideoAdConfiguration adConfiguration) {
        super(context, adConfiguration, FACTORY);
    }

    @Override
    public void notifyRewardVideoADLoad(CshRewardVideoI ad) {
        // Every listener receives the same ad object.
        for (CshRewardVideoListener listener : adListeners) {
            listener.onAdLoad(ad);
        }
    }

    @Override
    public void notifyRewardVideoCached() {
        for (CshRewardVideoListener listener : adListeners) {
            listener.onVideoCached();
        }
    }

    @Override
    public void notifyRewardVideoADExpose() {
        for (CshRewardVideoListener listener : adListeners) {
            listener.onAdExpose();
        }
    }

    @Override
    public void notifyRewardVideoBarClick() {
        for (CshRewardVideoListener listener : adListeners) {
            listener.onAdBarClick();
        }
    }

    @Override
    public void notifyRewardVideoComplete() {
        for (CshRewardVideoListener listener : adListeners) {
            listener.onVideoComplete();
        }
    }

    @Override
    public void notifyRewardVideoError(int adType, int result, String msg) {
        for (CshRewardVideoListener listener : adListeners) {
            listener.onVideoError(result, msg);
        }
    }

    @Override
    public void notifyRewardVideoVerify(boolean rewardVerify) {
        // The flag is passed through as given, false included; this class grants no reward itself.
        for (CshRewardVideoListener listener : adListeners) {
            listener.onRewardVerify(rewardVerify);
        }
    }

    @Override
    public void notifyRewardVideoClose() {
        for (CshRewardVideoListener listener : adListeners) {
            listener.onAdClose();
        }
    }
}
