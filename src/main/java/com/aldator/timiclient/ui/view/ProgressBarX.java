/*
 * Shows a horizontal progress fill with a percentage label that follows the fill's right end.
 * setData either jumps straight to a value or runs a 2-second ValueAnimator from the current
 * position. Both paths render through show(), which posts its work so that view widths have been
 * measured. The optional AfterDataSettedListener fires once the target is reached: at once for a
 * jump, or on the animation frame that hits the target. mPercent holds the last target and seeds
 * the next animation when none is running.
 */
package com.aldator.timiclient.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class ProgressBarX extends FrameLayout {
    private View mPbView;
    private TextView mPercentTv;
    /**
     * Last target passed to setData, as a fraction where 1 means 100 %.
     */
    private double mPercent;
    private AfterDataSettedListener mAfterDataSettedListener;

    public ProgressBarX(Context context) {
        this(context, null);
    }

    public ProgressBarX(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarX(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_progressbar_x, this, true);
        mPercentTv = (TextView) findViewById(R.id.tv_percent);
        mPbView = findViewById(R.id.pb_wish);
    }

    public void setData(float percent, boolean anim) {
        if (anim) {
            final float f;
            // Only values above 1 are capped, so 1.4 animates to 1, while the non-animated branch
            // stores 1.4 unchanged.
            if (percent > 1) {
                f = 1;
            } else {
                f = percent;
            }
            Float start = null;
            // Retargeting mid-animation starts from the value on screen, so the bar does not jump
            // back to the old target.
            if (mAnimator != null) {
                start = (Float) mAnimator.getAnimatedValue();
                mAnimator.cancel();
            } else {
                start = (float) mPercent;
            }
            mAnimator = ValueAnimator.ofFloat(start, f);
            mAnimator.setDuration(2000);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    show(value);
                    // Exact float equality holds because the final frame reports the end value f
                    // itself; reaching it fires the listener and marks the bar idle.
                    if (value == f) {
                        if (mAfterDataSettedListener != null) {
                            mAfterDataSettedListener.onDataSetted();
                        }
                        mAnimator = null;
                    }
                }
            });
            mAnimator.start();
            // Stores the capped target, e.g. 1 is kept while the bar animates to 1.
            mPercent = f;
        } else {
            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }
            mPercent = percent;
            show(mPercent);

            if (mAfterDataSettedListener != null) {
                mAfterDataSettedListener.onDataSetted();
            }
        }
    }

    /**
     * The running animation, or null when idle; setData cancels it before starting another
     * animation or jumping.
     */
    ValueAnimator mAnimator;


    /**
     * Exposes the percentage label, the view that moves along the bar.
     */
    public View getBulbView() {
        return mPercentTv;
    }


    public interface AfterDataSettedListener {
        void onDataSetted();
    }

    public void setOnAnimEndListenr(AfterDataSettedListener afterDataSettedListener) {
        mAfterDataSettedListener = afterDataSettedListener;
    }

    private void show(final double percent) {
        post(new Runnable() {
            @Override
            public void run() {
                double dp = percent;
                // Tiny positive values get a 3 % wide fill so that something is visible, but the
                // label prints the real value; 0.01 draws at 3 % width and reads "1%".
                if (dp < 0.03 && dp > 0) {
                    dp = 0.03;
                }
                mPercentTv.setText(String.format("%.0f%%", percent * 100));

                ViewGroup parent = (ViewGroup) mPbView.getParent();
                if (parent != null) {
                    ViewGroup.LayoutParams layoutParams = mPbView.getLayoutParams();
                    // Fill width is a fraction of the parent's width, so a 300 px parent at 0.5
                    // gives 150 px.
                    layoutParams.width = (int) (dp * parent.getWidth());
                    mPbView.setLayoutParams(layoutParams);

                    int parentLeft = mPbView.getLeft();

                    // Centers the label on the fill's right end, then keeps it inside the parent.
                    // With fill left 0, width 150 and a 40 px label, x = 150 - 20 = 130. At width
                    // 290, x would be 270, which is clamped to 300 - 40 = 260.
                    float x = parentLeft + layoutParams.width - mPercentTv.getWidth() / 2;
                    if (x < 0) {
                        x = 0;
                    } else if (x + mPercentTv.getWidth() > parent.getWidth()) {
                        x = parent.getWidth() - mPercentTv.getWidth();
                    }
                    mPercentTv.setX(x < 0 ? 0 : x);
                }
            }
        });

    }
}
