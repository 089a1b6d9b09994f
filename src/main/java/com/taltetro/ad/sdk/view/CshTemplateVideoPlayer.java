/*
 * Plays one ad video in a full-size VideoView, with a 24 dp close button at the top right. setUp
 * resets the per-video state, chooses the URL and registers the MediaPlayer listeners. start runs
 * when the video is prepared with autoPlay, or when resume is called; it then posts a task every
 * 250 ms while the video plays, and that task fires the quartile callbacks in order. A tap on the
 * close button gives onPlayEnd, and any other tap on the frame goes to the touch listener and then
 * to onAdClick.
 */
package com.taltetro.ad.sdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.util.DensityUtil;

/**
 * The video player of the video template. It tells its listener about start, pause, the
 * quartiles, completion, errors, a tap on the video and the close button.
 */
public class CshTemplateVideoPlayer extends FrameLayout implements View.OnClickListener {

    /**
     * A quartile can be reported up to this many milliseconds after it is reached.
     */
    private static final int PROGRESS_INTERVAL_MS = 250;

    /**
     * True once the video played to its end; a new setUp clears it.
     */
    public boolean completed;
    /**
     * "1" when the video starts by itself, "2" when the user starts it.
     */
    public String playType = "2";
    /**
     * "1" for the first play, "2" for a replay.
     */
    public String playBehavior = "1";

    private final VideoView videoView;
    private final ImageView closeView;
    private OnTemplateVideoLisenter videoListener;
    /**
     * This class calls only handlePlayerClick on this listener.
     */
    private OnTemplateVideoLisenter touchListener;
    /**
     * Makes onExposure fire once per setUp, before the first onPlayStart.
     */
    private boolean started;
    /**
     * The number of quartile events already fired (0 to 3), so that each one fires at most once
     * per play.
     */
    private int quartile;

    /**
     * The task reschedules itself only while the video plays. pause removes it, and completion
     * runs one last check.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            checkProgress();
            if (videoView.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public CshTemplateVideoPlayer(Context context) {
        this(context, null);
    }

    public CshTemplateVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.csh_ad_close);
        int size = DensityUtil.dip2px(context, 24);
        addView(closeView, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        closeView.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void setOnVideoLisenter(OnTemplateVideoLisenter listener) {
        this.videoListener = listener;
    }

    public void setPositionTouchListener(OnTemplateVideoLisenter listener) {
        this.touchListener = listener;
    }

    public void setUp(AdItem adItem, final boolean autoPlay) {
        // Prefers getVideoUrl and falls back to getVideo when that is empty. A null item gives no
        // URL.
        String url = adItem == null ? null : (TextUtils.isEmpty(adItem.getVideoUrl()) ? adItem.getVideo() : adItem.getVideoUrl());
        // With no URL, only onPlayerError with type 0 is reported. The state and MediaPlayer
        // listeners from an earlier setUp stay as they were.
        if (TextUtils.isEmpty(url)) {
            if (videoListener != null) {
                videoListener.onPlayerError(0, "no video url");
            }
            return;
        }
        completed = false;
        started = false;
        quartile = 0;
        playType = autoPlay ? "1" : "2";
        playBehavior = "1";
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Without autoPlay, the prepared video waits for resume.
                if (autoPlay) {
                    start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Runs while completed is still false, so it uses the current position and catches
                // quartiles that the 250 ms poll did not reach.
                checkProgress();
                completed = true;
                if (videoListener != null) {
                    videoListener.onPlayComplete();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (videoListener != null) {
                    videoListener.onVideoError(what, "video error " + what + "/" + extra);
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
        videoView.setVideoPath(url);
    }

    private void start() {
        // Starting after completion counts as a replay: quartiles are counted from zero again and
        // playBehavior becomes "2".
        if (completed) {
            completed = false;
            quartile = 0;
            playBehavior = "2";
        }
        videoView.start();
        if (!started) {
            started = true;
            if (videoListener != null) {
                videoListener.onExposure();
            }
        }
        if (videoListener != null) {
            videoListener.onPlayStart();
        }
        // Removing the task before posting it keeps at most one progress task queued.
        removeCallbacks(progressTask);
        post(progressTask);
    }

    private void checkProgress() {
        int duration = getTotalDuration();
        if (duration <= 0 || videoListener == null) {
            return;
        }
        // After completion, the full duration is used so that every remaining quartile fires.
        int position = completed ? duration : getCurrentPosition();
        // Thresholds are duration × n / 4. For example, with 8000 ms and the position at 4100, the
        // 2000 and 4000 marks are passed, so onFirstQuartile and then onMidpoint fire in one call
        // and quartile ends at 2.
        while (quartile < 3 && position >= duration * (quartile + 1) / 4) {
            quartile++;
            if (quartile == 1) {
                videoListener.onFirstQuartile();
            } else if (quartile == 2) {
                videoListener.onMidpoint();
            } else {
                videoListener.onThirdQuartile();
            }
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void pause() {
        // A pause while the video is not playing does nothing and reports nothing.
        if (videoView.isPlaying()) {
            videoView.pause();
            removeCallbacks(progressTask);
            if (videoListener != null) {
                videoListener.onPlayPause();
            }
        }
    }

    public void resume() {
        // Going through start means resume also reports onPlayStart, onExposure on the first play,
        // and a replay after completion.
        if (!videoView.isPlaying()) {
            start();
        }
    }

    public void release() {
        removeCallbacks(progressTask);
        videoView.stopPlayback();
    }

    /**
     * Length of the video in ms, 0 before it is prepared.
     */
    public int getTotalDuration() {
        // checkProgress treats this 0 as "no duration yet" and reports no quartiles.
        return Math.max(videoView.getDuration(), 0);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void onClick(View v) {
        // The close button has this same click listener, so a tap on it never reaches onAdClick.
        if (v == closeView) {
            if (videoListener != null) {
                videoListener.onPlayEnd();
            }
            return;
        }
        // On any tap outside the close button, the touch listener is told first, then the playback
        // listener.
        if (touchListener != null) {
            touchListener.handlePlayerClick(1, this);
        }
        if (videoListener != null) {
            videoListener.onAdClick();
        }
    }

    public interface OnTemplateVideoLisenter {
        void onPlayStart();

        void onPlayPause();

        void onPlayComplete();

        /**
         * The close button was tapped.
         */
        void onPlayEnd();

        void onFirstQuartile();

        void onMidpoint();

        void onThirdQuartile();

        void onVideoError(int code, String msg);

        /**
         * The video could not be set up.
         */
        void onPlayerError(int errorType, String msg);

        /**
         * The video showed for the first time.
         */
        void onExposure();

        void onAdClick();

        /**
         * A tap on the player; type 1 is a tap on the video.
         */
        void handlePlayerClick(int type, View v);
    }
}
