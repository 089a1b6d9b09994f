/*
 * Plays an animated image decoded with Movie from the android:src resource, scaled to fill the
 * content area, either looping or stopping on its last frame. Each onDraw sets the movie time from
 * the clock and requests another draw until a non-repeating play completes. Without a decoded
 * movie it draws as a plain ImageView.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.aldator.timiclient.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 封装GifView.
 */
public class GifView extends ImageView {
  private static final String TAG = "GifImageView";
  private Movie mMovie;
  private long mMovieStart;
  private boolean mRepeat;
  private float mScaleW = 1.f;
  private float mScaleH = 1.f;

  public GifView(Context context) {
    super(context);
  }

  public GifView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GifView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Reads the resource id straight from the android namespace; the one-argument constructor
    // skips this and leaves mMovie null.
    int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
      "src",
      0);
    if (resId != 0) {
      InputStream is = getResources().openRawResource(resId);
      try {
        mMovie = Movie.decodeStream(is);
      } finally {
        try {
          is.close();
        } catch (IOException ignored) {
        }
      }
    }
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView);
    // Reads index 1 of the GifView styleable, defaulting to true when absent.
    mRepeat = a.getBoolean(1, true);
    a.recycle();
  }

  @Override protected void onDraw(Canvas canvas) {
    if (mMovie == null) {
      super.onDraw(canvas);
    } else {
      // A non-repeating movie stops requesting redraws once a play has reached its full duration.
      if (playMovie(canvas) && !mRepeat) {
        return;
      }
      invalidate();
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (mMovie != null) {
      // Maps the movie onto the padded content area, e.g. 300 px of content width over a 100 px
      // wide movie gives a scale of 3.0.
      mScaleW = (float) (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / mMovie.width();
      mScaleH = (float) (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / mMovie.height();
    }
  }

  private boolean playMovie(Canvas canvas) {
    boolean isMovieComplete = true;
    final long now = SystemClock.uptimeMillis();
    if (mMovieStart == 0) {
      mMovieStart = now;
    }
    // Clamped to at least 1 ms, so a zero duration cannot cause a modulo by zero.
    int duration = Math.max(1, mMovie.duration());
    long elapsedTime = now - mMovieStart;

    if (mRepeat) {
      mMovie.setTime((int)(elapsedTime % duration));
    } else {
      if (elapsedTime < duration) {
        mMovie.setTime((int)(elapsedTime % duration));
      } else {
        mMovie.setTime(duration);
      }
    }

    canvas.save();
    canvas.scale(mScaleW, mScaleH);
    mMovie.draw(canvas, getPaddingLeft(), getPaddingTop());
    canvas.restore();

    // Resetting the start time makes the next draw begin again from time zero.
    if (elapsedTime >= duration) {
      mMovieStart = 0;
    } else {
      isMovieComplete = false;
    }
    return isMovieComplete;
  }

  public void setRepeat(boolean repeat) {
    mRepeat = repeat;
    invalidate();
  }
}
