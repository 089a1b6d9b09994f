/*
 * Playback events of an ad video: start, pause, completion and error.
 */
package com.taltetro.ad.sdk.listener;

public interface CshVideoAdListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();

    void onVideoError(int code, String msg);
}
