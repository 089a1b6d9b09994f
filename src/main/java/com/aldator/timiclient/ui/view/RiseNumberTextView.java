/*
 * Animates a TextView's text from zero up to a set number with a ValueAnimator, writing each
 * frame's value through showNumber. withNumber and setDuration only store the target and length,
 * so they must come before start, which reads them when it builds a new animator. When the
 * animation ends, the exact target is written and then the end listener runs.
 */
package com.aldator.timiclient.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text that counts up from 0 to the number given with withNumber over the duration, then tells the
 * end listener. Whole numbers show as integers, others with two decimals.
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {

    public interface EndListener {
        void onEndFinish();
    }

    private float mNumber;
    /**
     * Chosen by whichever withNumber overload was called last; it decides the text format in
     * showNumber.
     */
    private boolean mIsInteger;
    private long mDuration = 1000L;
    private EndListener mEndListener;

    public RiseNumberTextView(Context context) {
        super(context);
    }

    public RiseNumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RiseNumberTextView withNumber(int number) {
        mNumber = number;
        mIsInteger = true;
        return this;
    }

    @Override
    public RiseNumberTextView withNumber(float number) {
        mNumber = number;
        mIsInteger = false;
        return this;
    }

    @Override
    public RiseNumberTextView setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    @Override
    public void setOnEnd(EndListener callback) {
        mEndListener = callback;
    }

    @Override
    public void start() {
        // A negative target counts down from 0 instead, since the animator just interpolates
        // between the two ends.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, mNumber);
        animator.setDuration(mDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showNumber((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The last frame need not land exactly on the target, so the end writes mNumber
                // itself before the listener runs.
                showNumber(mNumber);
                if (mEndListener != null) {
                    mEndListener.onEndFinish();
                }
            }
        });
        animator.start();
    }

    private void showNumber(float value) {
        // The int cast truncates toward zero, so 12.9 shows "12"; the float form rounds to two
        // places in the default locale, so 3.14159 shows "3.14".
        setText(mIsInteger ? String.valueOf((int) value) : String.format("%.2f", value));
    }
}
