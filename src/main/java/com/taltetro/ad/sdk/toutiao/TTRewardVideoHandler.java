/*
 * Forwards reward-video play and download-listener calls to a TTVideoListener supplied through
 * setVideoListener; calls made before one is set are dropped without error.
 */
package com.taltetro.ad.sdk.toutiao;

import com.taltetro.ad.sdk.listener.CshAppDownloadListener;
import com.taltetro.ad.sdk.listener.CshRewardVideoI;

public class TTRewardVideoHandler implements CshRewardVideoI {

    private TTVideoListener videoListener;

    public void setVideoListener(TTVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void startPlayer() {
        if (videoListener != null) {
            videoListener.play();
        }
    }

    @Override
    public void setAppDownloadListener(CshAppDownloadListener listener) {
        if (videoListener != null) {
            videoListener.setDownloadListener(listener);
        }
    }

    /**
     * Implemented by the holder of the actual video: play starts playback, and setDownloadListener
     * receives this SDK's download listener.
     */
    public interface TTVideoListener {

        public void play();

        public void setDownloadListener(CshAppDownloadListener listener);
    }
}
