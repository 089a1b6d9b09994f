/*
 * Forwards the four media-control calls of CshNativeMediaController to one registered listener, so
 * whoever owns the player can react to start, stop, pause and resume. A call made while no
 * listener is set is dropped silently.
 */
package com.taltetro.ad.sdk.third.csh;

import com.taltetro.ad.sdk.listener.CshNativeMediaController;

public class CshApiRewardVideoController implements CshNativeMediaController {

    private CshApiRewardVideoListener listener;

    @Override
    public void startPlayer() {
        if (listener != null) {
            listener.onStartPlayer();
        }
    }

    @Override
    public void stopPlayer() {
        if (listener != null) {
            listener.onStopPlayer();
        }
    }

    @Override
    public void pausePlayer() {
        if (listener != null) {
            listener.onPausePlayer();
        }
    }

    @Override
    public void resumePlayer() {
        if (listener != null) {
            listener.onResumePlayer();
        }
    }

    /**
     * Replaces any earlier listener; passing null turns every control call into a no-op.
     */
    public void setListener(CshApiRewardVideoListener listener) {
        this.listener = listener;
    }

    public interface CshApiRewardVideoListener {

        void onStartPlayer();

        void onStopPlayer();

        void onPausePlayer();

        void onResumePlayer();
    }
}
