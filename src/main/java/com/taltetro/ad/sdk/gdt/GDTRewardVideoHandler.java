/*
 * Reward-video handle for GDT that forwards startPlayer() to a callback set by the caller;
 * download listeners are accepted and dropped.
 */
package com.taltetro.ad.sdk.gdt;

import com.taltetro.ad.sdk.listener.CshAppDownloadListener;
import com.taltetro.ad.sdk.listener.CshRewardVideoI;

public class GDTRewardVideoHandler implements CshRewardVideoI {
    private GDTVideoListener videoListener;

    public void setVideoListener(GDTVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void startPlayer() {
        // Without a listener set beforehand, startPlayer does nothing.
        if (this.videoListener != null) {
            videoListener.onPlay();
        }
    }

    @Override
    public void setAppDownloadListener(CshAppDownloadListener appDownloadListener) {

    }

    public interface GDTVideoListener {
        void onPlay();
    }
}
