/*
 * Wraps a full-size VideoView for a native ad. setVideo sets a new path and starts playback on
 * prepare only when autoStart is set. An empty URL, or the one already set, is ignored, so binding
 * the same ad again does not reload the video.
 */
package com.taltetro.ad.sdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The media view of a native ad: plays the ad's video, from the start when autoStart is set.
 */
public class VideoPlayerView extends FrameLayout {

    private final VideoView videoView;
    private String videoUrl;

    public VideoPlayerView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideo(String url, final boolean autoStart) {
        // Ignoring the same URL also keeps the prepared listener and autoStart value from the
        // first call.
        if (TextUtils.isEmpty(url) || TextUtils.equals(url, videoUrl)) {
            return;
        }
        videoUrl = url;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // With autoStart false, nothing in this class starts playback.
                if (autoStart) {
                    videoView.start();
                }
            }
        });
        videoView.setVideoPath(url);
    }

    /**
     * Milliseconds played so far.
     */
    public int getCurrentDuration() {
        // VideoView's current playback position in milliseconds.
        return videoView.getCurrentPosition();
    }
}
