/*
 * Draws a ring chart for one category's share, with the percentage in the centre and the category
 * title below the ring. setData stores the data, sets the arc colour and animation target, then
 * asks for layout and starts a two-second animator. onLayout computes the ring bounds and text
 * positions, and each animator tick stores the progress and redraws. Without data, a dashed
 * outline of the ring is drawn instead. Tapping a ring that has data opens the category detail
 * screen.
 */
package com.aldator.timiclient.analysis.overview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.aldator.timiclient.LocalStatsLogger;
import com.aldator.timiclient.categoryDetail.CategoryDetailActivity;
import com.aldator.timiclient.domain.CategoryData;
import com.aldator.timiclient.utils.AppUtils;

import java.util.Date;
import java.util.Locale;

public class PieView extends View implements View.OnClickListener {
    private static final int LINE_WIDTH = AppUtils.dpToPx(5);
    private static final int EMPTY_LINE_WIDTH = AppUtils.dpToPx(1);
    private static final int TEXT_SIZE = AppUtils.dpToPx(12);
    private static final int TEXT_MARGIN = AppUtils.dpToPx(8);
    @ColorInt
    private static final int TEXT_COLOR = Color.parseColor("#4A4A4A");

    private Paint mEmptyPaint;
    private Paint mBackgroundPaint;
    private Paint mForegroundPaint;
    private Paint mTextPaint;
    @ColorInt
    private int mBackgroundColor = Color.parseColor("#FFE8E6E9");
    private RectF mRect = new RectF();
    private ValueAnimator mValueAnimator;
    private Data mData;
    /**
     * Boxed and only set by the animator; onDraw unboxes it whenever data is present.
     */
    private Float mProgress;
    private String mPercentText;
    private String mNameText;
    private int mPercentTextY;
    private int mPercentTextX;
    private int mNameTextY;
    private int mNameTextX;

    public PieView(Context context) {
        super(context, null);
        init();
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PieView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, so init runs once per construction.
        this(context, attrs, 0);
    }

    private void init() {
        mEmptyPaint = new Paint();
        mEmptyPaint.setAntiAlias(true);
        mEmptyPaint.setStrokeWidth(EMPTY_LINE_WIDTH);
        mEmptyPaint.setColor(Color.parseColor("#FFD4D4D4"));
        mEmptyPaint.setStyle(Paint.Style.STROKE);
        // Dashes of 5 px on and 5 px off, with a phase offset of 1.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{5, 5}, 1);
        mEmptyPaint.setPathEffect(dashPathEffect);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setColor(mBackgroundColor);
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStrokeWidth(LINE_WIDTH);

        mForegroundPaint = new Paint();
        mForegroundPaint.setStyle(Paint.Style.STROKE);
        mForegroundPaint.setAntiAlias(true);
        mForegroundPaint.setStrokeWidth(LINE_WIDTH);

        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(TEXT_SIZE);
        mTextPaint.setColor(TEXT_COLOR);

        // Animates from 0 to the data's ratio once setData has changed the end value. Each frame
        // stores the fraction and triggers a redraw.
        mValueAnimator = ValueAnimator.ofFloat(0, 1);
        mValueAnimator.setDuration(2000);
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == this && mData != null) {
            LocalStatsLogger.logDaPagePie();
            // A data range marked allTime opens the detail screen with no start date; otherwise it
            // passes the range start.
            CategoryDetailActivity.invoke(getContext(), mData.category, mData.allTime ? null : new Date(mData.startTime));
        }
    }

    public void setData(Data data) {
        mData = data;
        if (mData != null) {
            mForegroundPaint.setColor(mData.category.color);
            // The target is the ratio itself, so the arc sweeps from 0 up to ratio times 360
            // degrees.
            mValueAnimator.setFloatValues(0, (float) mData.ratio);
        }
        // requestLayout makes onLayout rebuild the texts and positions for the new data.
        requestLayout();
        mValueAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int lineWidth = LINE_WIDTH;
        if (mData != null) {
            // The ratio is rounded to a whole percent, so 0.256 shows as "26%".
            mPercentText = String.format(Locale.SIMPLIFIED_CHINESE, "%d%%", Math.round(mData.ratio * 100));
            mNameText = mData.category.title;
        } else {
            mPercentText = "0%";
            mNameText = "";
        }
        // x is the horizontal centre inside the padding. y is the centre of the area left after
        // reserving room below for the name line, which is TEXT_SIZE plus TEXT_MARGIN.
        int x = (getWidth() - getPaddingLeft() - getPaddingRight() - lineWidth * 2) / 2 + getPaddingLeft() + lineWidth;
        int y = (getHeight() - getPaddingTop() - getPaddingBottom() - lineWidth * 2 - TEXT_SIZE - TEXT_MARGIN) / 2 + getPaddingTop() + lineWidth;
        int radius;
        // The radius comes from the smaller half-extent, so the ring fits both ways. Example with
        // no padding, a line width of 10, TEXT_SIZE 24 and TEXT_MARGIN 16 in a 200×240 view: x and
        // y are both 100, the radius is 90, and the ring spans 10 to 190.
        if (x - getPaddingLeft() > y - getPaddingTop()) {
            radius = y - getPaddingTop() - lineWidth;
        } else {
            radius = x - getPaddingLeft() - lineWidth;
        }
        mRect.set(x - radius, y - radius, x + radius, y + radius);

        int textSize = TEXT_SIZE;
        mPercentTextX = x - (int) (mTextPaint.measureText(mPercentText, 0, mPercentText.length())) / 2;
        // Moves the baseline down half the text size so the percentage sits roughly at the ring's
        // centre.
        mPercentTextY = y + textSize / 2;

        mNameTextX = x - (int) (mTextPaint.measureText(mNameText, 0, mNameText.length())) / 2;
        // The name baseline sits one margin plus one text height below the ring's bottom edge,
        // which is 230 in the example above.
        mNameTextY = y + radius + TEXT_MARGIN + TEXT_SIZE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            // Two dashed circles, the second inset by one line width, outline an empty ring of the
            // same thickness as a filled one.
            canvas.drawArc(mRect, 0, 360, false, mEmptyPaint);
            canvas.drawArc(new RectF(
                            mRect.left + LINE_WIDTH,
                            mRect.top + LINE_WIDTH,
                            mRect.right - LINE_WIDTH,
                            mRect.bottom - LINE_WIDTH),
                    0, 360, false, mEmptyPaint);
        } else {
            // Strokes are centred on the path, so insetting by half the line width keeps the thick
            // arc inside mRect.
            RectF rectF = new RectF(
                    mRect.left + LINE_WIDTH * 0.5f,
                    mRect.top + LINE_WIDTH * 0.5f,
                    mRect.right - LINE_WIDTH * 0.5f,
                    mRect.bottom - LINE_WIDTH * 0.5f);

            canvas.drawArc(rectF, 0, 360, false, mBackgroundPaint);
            // Starts at -90 degrees, the top, and sweeps clockwise by the animated fraction of a
            // full turn.
            canvas.drawArc(rectF, -90, 360 * mProgress, false, mForegroundPaint);
        }
        canvas.drawText(mNameText, mNameTextX, mNameTextY, mTextPaint);
        canvas.drawText(mPercentText, mPercentTextX, mPercentTextY, mTextPaint);
    }

    /**
     * ratio is the share to draw, where 1 is a full ring. allTime is not set by the constructor
     * and stays false unless assigned later.
     */
    public static class Data {
        public double ratio;
        public CategoryData category;
        public long startTime;
        public long endTime;
        public boolean allTime;

        public Data(double ratio, CategoryData category, long startTime, long endTime) {
            this.ratio = ratio;
            this.category = category;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
