/*
 * Draws a smoothed five-point curve inside the view's padded area: a fixed grey reference curve
 * with an animated curve in the data's colour on top of it, or a centred "--" when no data is set.
 * setData chooses a LineStrategy from the absolute skewness, and that strategy supplies the pixel
 * y of each point. The strategy's animator updates its progress and invalidates, so onDraw
 * rebuilds the current path every frame. The reference path is rebuilt only in onLayout. Both
 * builds share mPoints and mBezierComputer and run one after the other on the UI thread.
 */
package com.aldator.timiclient.analysis.overview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.SmoothPathBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 高斯分布，略有偏度
 */

public class NormalDistrView extends View {

    /**
     * Stroke widths are passed to setStrokeWidth as raw pixels; no dp conversion is applied.
     */
    private static final int LINE_WIDTH = 5;
    private static final int STANDARD_LINE_WIDTH = 3;

    private Paint mPaint;
    private Paint mNoDataPaint;
    /**
     * Starts as the bell-shaped strategy; setData replaces it whenever the wave/bell choice
     * changes.
     */
    private LineStrategy mLineStrategy = new NDLineStrategy();
    private SmoothPathBuilder mBezierComputer;
    private Path mStandardPath;
    private Path mCurrentPath;
    /**
     * Scratch list reused by both compute methods; it is cleared before each build, so its
     * contents only mean something during one call.
     */
    private List<Point> mPoints;
    private Data mData;

    /**
     * Fractions of the content width. For example, width 400 and 20 px padding on each side gives
     * 360 px of content, so point 2 sits at x = 20 + 360 * 0.25 = 110 and point 5 at x = 380.
     */
    private static final double RATIO_OF_POINT_1_X = 0;
    private static final double RATIO_OF_POINT_2_X = 0.25;
    private static final double RATIO_OF_POINT_3_X = 0.5;
    private static final double RATIO_OF_POINT_4_X = 0.75;
    private static final double RATIO_OF_POINT_5_X = 1;

    /**
     * Used both as the text size and as the baseline offset of the "--" placeholder.
     */
    private static final int NO_DATA_HEIGHT = AppUtils.dpToPx(18+4);
    @ColorInt private static final int STANDARD_COLOR = 0xffe8e6e9;

    public NormalDistrView(Context context) {
        this(context, null);
    }

    public NormalDistrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalDistrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mNoDataPaint = new Paint();
        mNoDataPaint.setColor(Color.parseColor("#9A9A9A"));
        mNoDataPaint.setStyle(Paint.Style.FILL);
        mNoDataPaint.setAntiAlias(true);
        mNoDataPaint.setTextSize(NO_DATA_HEIGHT);

        mBezierComputer = new SmoothPathBuilder();
        mStandardPath = new Path();
        mCurrentPath = new Path();
        mPoints = new ArrayList<>();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The reference curve depends only on size and strategy, so it is built at layout time.
        // setData calls requestLayout whenever it swaps strategies, which rebuilds this path for
        // the new shape.
        if (mData != null) {
            computeStandardPath();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData != null) {
            // Rebuilt on every draw because the strategy's progress changes with each animation
            // frame.
            computeCurrentPath();

            // The reference curve is drawn first so the coloured curve overlays it.
            mPaint.setStrokeWidth(STANDARD_LINE_WIDTH);
            mPaint.setColor(STANDARD_COLOR);
            canvas.drawPath(mStandardPath, mPaint);

            mPaint.setStrokeWidth(LINE_WIDTH);
            mPaint.setColor(mData.lineColor);
            canvas.drawPath(mCurrentPath, mPaint);
        } else {
            final String noData = "--";
            final int width = (int)mNoDataPaint.measureText(noData, 0, noData.length());
            // drawText takes the baseline as y, so the text is centred horizontally by subtracting
            // half its measured width, and its baseline is placed one text height below the
            // vertical centre of the content area.
            canvas.drawText(noData, (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft() - width/2,
                    (getHeight() - getPaddingTop() - getPaddingBottom()) / 2 + getPaddingTop() + NO_DATA_HEIGHT,
                    mNoDataPaint);
        }
    }

    /**
     * Maps the five x fractions to pixels and asks the strategy for the fixed y values, then
     * smooths them into mStandardPath.
     */
    private void computeStandardPath() {
        mStandardPath.reset();
        mPoints.clear();
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_1_X),
                mLineStrategy.computeStandardY1Ratio()));
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_2_X),
                mLineStrategy.computeStandardY2Ratio()));
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_3_X),
                mLineStrategy.computeStandardY3Ratio()));
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_4_X),
                mLineStrategy.computeStandardY4Ratio()));
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_5_X),
                mLineStrategy.computeStandardY5Ratio()));

        mBezierComputer.buildSmoothPath(mStandardPath, mPoints);
    }

    /**
     * Same construction as the reference path, but the y values come from the progress-dependent
     * methods.
     */
    private void computeCurrentPath() {
        mCurrentPath.reset();
        mPoints.clear();
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_1_X),
                mLineStrategy.computeCurrentY1Ratio()));
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_2_X),
                mLineStrategy.computeCurrentY2Ratio()));
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_3_X),
                mLineStrategy.computeCurrentY3Ratio()));
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_4_X),
                mLineStrategy.computeCurrentY4Ratio()));
        mPoints.add(new Point((int)(getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * RATIO_OF_POINT_5_X),
                mLineStrategy.computeCurrentY5Ratio()));

        mBezierComputer.buildSmoothPath(mCurrentPath, mPoints);
    }

    public void setData(Data data) {
        // Clearing data only switches onDraw to the placeholder; the current strategy is kept.
        if (data == null) {
            mData = data;
            invalidate();
        } else {
            // A new strategy is made on the first data, or when exactly one of the old and new
            // skewness values is below 5 in magnitude (XOR). Example: old 3 and new 8 gives true ^
            // false, so the bell strategy is chosen. Old 3 and new -2 gives no swap, and the
            // existing animator is simply restarted.
            if (mData == null || (Math.abs(mData.skewness)<5)^(Math.abs(data.skewness)<5)) {
                if (Math.abs(data.skewness)<5) {
                    mLineStrategy = new WaveLineStrategy();
                } else {
                    mLineStrategy = new NDLineStrategy();
                }
                requestLayout();
            }
            mData = data;
            // Starts the animation from 0 again, so every setData replays the transition.
            mLineStrategy.startCompute();
        }
    }

    /**
     * Despite the Ratio names, each method returns an absolute pixel y that already includes the
     * top padding. The Standard methods are fixed, and the Current methods depend on the
     * strategy's animation progress.
     */
    private interface LineStrategy {
        void startCompute();

        /**
         * 返回曲线各点的像素 y 坐标
         */
        int computeStandardY1Ratio();
        int computeStandardY2Ratio();
        int computeStandardY3Ratio();
        int computeStandardY4Ratio();
        int computeStandardY5Ratio();
        int computeCurrentY1Ratio();
        int computeCurrentY2Ratio();
        int computeCurrentY3Ratio();
        int computeCurrentY4Ratio();
        int computeCurrentY5Ratio();
    }

    class NDLineStrategy implements LineStrategy {
        /**
         * Starts at 1, which puts every current point on the bottom of the content area until the
         * first animation frame arrives.
         */
        private double progress = 1;
        private ValueAnimator animator;

        NDLineStrategy(){
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(2000);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if(mData != null) {
                        // The animated value runs from 0 to 1, so progress reaches at most 0.5 in
                        // magnitude.
                        progress = (float)animation.getAnimatedValue()*0.5;
                        // Positive skewness makes progress negative, which pulls the current curve
                        // above the reference curve; otherwise it sinks below it.
                        progress = mData.skewness>0 ? -progress : progress;
                        invalidate();
                    }
                }
            });
        }
        @Override
        public void startCompute() {
            animator.start();
        }
        /**
         * (0, 0.95)
         * @return y
         */
        @Override
        public int computeStandardY1Ratio() {
            // y is the top padding plus a fraction of the content height. The ends of the
            // reference bell sit at 0.95, near the bottom edge.
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.95));
        }

        /**
         * (0.25,0.82)
         * @return y
         */
        @Override
        public int computeStandardY2Ratio() {
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.82));
        }

        /**
         * x: 0.5
         * y: 0.45
         * @return y
         */
        @Override
        public int computeStandardY3Ratio() {
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.45));
        }

        /**
         * x: 0.75
         * y: 0.82
         * @return y
         */
        @Override
        public int computeStandardY4Ratio() {
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.82));
        }

        /**
         * x: 1
         * y: 0.95
         * @return y
         */
        @Override
        public int computeStandardY5Ratio() {
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.95));
        }

        @Override
        public int computeCurrentY1Ratio() {
            // Interpolates from the reference fraction toward 1 (the bottom) by progress. At
            // progress 0.5 this gives 0.975, and at -0.5 it gives 0.925.
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.95+(1-0.95)*progress));
        }

        @Override
        public int computeCurrentY2Ratio() {
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.82+(1-0.82)*progress));
        }

        @Override
        public int computeCurrentY3Ratio() {
            // 0.55 is 1 - 0.45, so this follows the same pattern as the other points. The peak
            // moves most: 0.725 at progress 0.5 and 0.175 at progress -0.5.
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.45+0.55*progress));
        }

        @Override
        public int computeCurrentY4Ratio() {
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.82+(1-0.82)*progress));
        }

        @Override
        public int computeCurrentY5Ratio() {
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.95+(1-0.95)*progress));
        }
    }

    class WaveLineStrategy implements LineStrategy {
        /**
         * Boxed because it is assigned directly from getAnimatedValue; it runs from 0 to 1.
         */
        private Float progress = 0f;

        private ValueAnimator animator;
        WaveLineStrategy(){
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(2000);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        @Override
        public void startCompute() {
            animator.start();
        }

        /**
         * The reference wave alternates between 0.55 and 0.45 of the content height across the
         * five points.
         */
        @Override
        public int computeStandardY1Ratio() {
            // 0.55 - 0.55
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.55));
        }

        @Override
        public int computeStandardY2Ratio() {
            // 0.45 - 0.45
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.45));
        }

        @Override
        public int computeStandardY3Ratio() {
        // 0.55 - 0.55
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.55));
        }

        @Override
        public int computeStandardY4Ratio() {
        // 0.45 - 0.45
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.45));
        }

        @Override
        public int computeStandardY5Ratio() {
            // 0.55 - 0.55
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.55));
        }

        /**
         * Each current point moves 0.1 opposite to its reference value, so at progress 1 the
         * zigzag is fully inverted. Example: a 100 px content height with no padding moves this
         * point from y 55 to 45.
         */
        @Override
        public int computeCurrentY1Ratio() {
            // 0.55 - 0.45
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.55-0.1*progress));
        }

        @Override
        public int computeCurrentY2Ratio() {
            // 0.45 - 0.55
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.45+0.1*progress));
        }

        @Override
        public int computeCurrentY3Ratio() {
            // 0.55 - 0.45
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.55-0.1*progress));
        }

        @Override
        public int computeCurrentY4Ratio() {
            // 0.45 - 0.55
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.45+0.1*progress));
        }

        @Override
        public int computeCurrentY5Ratio() {
            // 0.55 - 0.45
            return (int) (getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) *(0.55-0.1*progress));
        }
    }

    /**
     * skewness selects the strategy (magnitude below 5 gives the wave) and its sign sets the
     * bell's direction; lineColor is used only for the animated curve.
     */
    public static class Data {
        public @ColorInt int lineColor;
        public int skewness;
    }
}
