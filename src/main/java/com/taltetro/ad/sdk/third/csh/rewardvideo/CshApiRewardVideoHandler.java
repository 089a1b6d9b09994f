/*
 * Reward-video handler whose startPlayer only forwards to an optional play listener, while the
 * download-listener setter ignores its argument.
 */
package com.taltetro.ad.sdk.third.csh.rewardvideo;

import com.taltetro.ad.sdk.listener.CshAppDownloadListener;
import com.taltetro.ad.sdk.listener.CshRewardVideoI;

public class CshApiRewardVideoHandler implements CshRewardVideoI {
    private CshApiVideoListener videoListener;
    public void setVideoListener(CshApiVideoListener listener) {
        videoListener = listener;
    }
    @Override
    public void startPlayer() {
        // With no listener set, starting the player does nothing.
        if (videoListener!=null)
            videoListener.onPlay();
    }
    @Override
    public void setAppDownloadListener(CshAppDownloadListener listener) {

    }
    public interface CshApiVideoListener {
        void onPlay();
    }
}
