package com.taltetro.ad.sdk.listener;

/**
 * Listener of CshRewardVideoAd; onAdLoad hands over the video to start.
 */
public interface CshRewardVideoListener extends IAdListener {
    void onAdLoad(CshRewardVideoI ad);

    void onVideoCached();

    void onAdExpose();

    void onAdBarClick();

    void onVideoComplete();

    void onVideoError(int code, String msg);

    void onRewardVerify(boolean rewardVerify);

    void onAdClose();
}
