/*
 * Decodes a GIF resource into an android Movie once, then on each draw picks the frame from the
 * time since the first draw and scales it to fill the view. While playing and visible, every draw
 * schedules the next animation frame, so the animation keeps itself going. When decoding fails or
 * gives no width, movie stays null and onDraw draws only what View draws: the resource set as the
 * background.
 */
package com.taltetro.ad.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.taltetro.ad.sdk.R;

import java.io.InputStream;

/**
 * Plays the GIF resource given by the "gif" attribute, scaled to the view, unless "paused". A
 * resource that is no GIF is shown as the view's background instead.
 */
public class CshGifView extends View {

    private Movie movie;
    private boolean paused;
    private long movieStart;

    public CshGifView(Context context) {
        this(context, null);
    }

    public CshGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CshGifView);
        int gifId = array.getResourceId(R.styleable.CshGifView_gif, 0);
        paused = array.getBoolean(R.styleable.CshGifView_paused, false);
        array.recycle();
        if (gifId != 0) {
            setGifResource(gifId);
        }
    }

    public void setGifResource(int resId) {
        // Cleared first so that a failed decode never leaves the previous GIF playing.
        movie = null;
        try {
            InputStream in = getResources().openRawResource(resId);
            try {
                movie = Movie.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            // Movie decoding is not available everywhere; the resource is then shown as is.
            movie = null;
        }
        // A stream that decodes to a zero-width movie counts as no GIF.
        if (movie == null || movie.width() <= 0) {
            movie = null;
            setBackgroundResource(resId);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // A duration of 0 falls back to 1000 ms so that the modulo never divides by zero. For
        // example, 2500 ms after the first draw with a 1200 ms GIF, the frame time is 2500 % 1200
        // = 100.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime(paused ? 0 : (int) ((now - movieStart) % duration));
        canvas.save();
        // Each axis is scaled on its own, so the GIF stretches when the aspect ratios differ. For
        // example, a 100x50 GIF in a 300x150 view is scaled by 3 on both axes.
        canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Once paused or not VISIBLE, the loop stops and starts again only when something
        // invalidates the view.
        if (!paused && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
