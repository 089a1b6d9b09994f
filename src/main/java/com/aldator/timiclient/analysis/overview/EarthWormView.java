/*
 * Horizontal bar with an amount and a title: setData shows the amount to two decimals, tints the
 * bar and animates its width from zero to a fraction of the parent's width over two seconds. The
 * title comes from the layout attribute at construction and is set once in init.
 */
package com.aldator.timiclient.analysis.overview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldator.timiclient.R;

public class EarthWormView extends LinearLayout {

    private String mTitle;

    private TextView mMoneyTv;

    private TextView mTitleTv;

    private View mLineView;

    private Data mData;

    private ValueAnimator mValueAnimator;

    public EarthWormView(Context context) {
        this(context, null);
    }

    public EarthWormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EarthWormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Styleable index 0 is the title; it is read before init so the title text view can be set
        // there.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EarthWormView, defStyleAttr, 0);
        mTitle = array.getString(0);
        array.recycle();

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_earth_worm, this, true);

        mLineView = findViewById(R.id.view_em_line);
        mMoneyTv = (TextView) findViewById(R.id.tv_em_money);
        mTitleTv = (TextView) findViewById(R.id.tv_em_title);
        mTitleTv.setText(mTitle);

        // One animator is reused: each frame sets the bar width to parent width times the animated
        // value, so a progress of 0.5 ends at half the parent's width.
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnimator.setDuration(2000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = mLineView.getLayoutParams();
                View parent = (View) mLineView.getParent();
                lp.width = (int) (parent.getWidth() * value);
                mLineView.setLayoutParams(lp);
            }
        });
    }

    /**
     * Null is ignored and keeps the previous data.
     */
    public void setData(EarthWormView.Data data) {
        if (data == null) {
            return;
        }
        mData = data;

        // Posted so it runs once layout has given the parent a width for the animator to scale.
        post(new Runnable() {
            @Override
            public void run() {
                Drawable background = mLineView.getBackground();
                // Text, colour and animation are all applied only when the bar's background is a
                // GradientDrawable.
                if (background instanceof GradientDrawable) {
                    GradientDrawable drawable = (GradientDrawable) background;
                    mMoneyTv.setText(String.format("%.2f", mData.amount));
                    drawable.setColor(mData.color);
                    // Negative progress is raised to 0, so the bar stays collapsed.
                    mValueAnimator.setFloatValues(0, (float) (mData.progress > 0 ? mData.progress : 0));
                    mValueAnimator.start();
                }
            }
        });
    }

    public static class Data {
        public int color;
        public double progress;
        public double amount;

        public Data() {

        }

        public Data(@ColorInt int color, double progress, double amount) {
            this.color = color;
            this.progress = progress;
            this.amount = amount;
        }
    }
}
