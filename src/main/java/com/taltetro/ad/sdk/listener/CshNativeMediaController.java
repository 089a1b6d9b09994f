/*
 * Controls playback of a native ad's video: start, stop, pause and resume.
 */
package com.taltetro.ad.sdk.listener;

public interface CshNativeMediaController {
    void startPlayer();

    void stopPlayer();

    void pausePlayer();

    void resumePlayer();
}
