/*
 * Animates a background colour change by sliding a rectangle of the new colour in from the left
 * over 200 ms, then making it the real background. changeBgColorTo sets the paint and starts the
 * animator. Each animator step stores drawProgress and redraws, onDraw paints the rectangle while
 * progress is below 100, and the final step calls setBackgroundColor.
 */
package com.aldator.timiclient.accounting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ChameleonLinearLayout extends LinearLayout {

    private ValueAnimator mValueAnimator;
    /**
     * At 100 no transition is running, so onDraw adds nothing.
     */
    private int drawProgress = 100;
    private Paint mPaint;
    private int mColor;
    private RectF mRectF;

    public ChameleonLinearLayout(Context context) {
        this(context, null);
    }

    public ChameleonLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChameleonLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(false);
        mPaint.setStyle(Paint.Style.FILL);
        mRectF = new RectF();
        // This is posted so that width and height are known after layout; until it runs, the
        // rectangle is empty.
        post(new Runnable() {
            @Override
            public void run() {
                mRectF.set(0,0,getWidth(),getHeight());
            }
        });

        mValueAnimator = ValueAnimator.ofInt(0, 100);
        mValueAnimator.setDuration(200);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawProgress = (int) animation.getAnimatedValue();
                invalidate();
                if (drawProgress == 100) {
                    setBackgroundColor(mColor);
                }
            }
        });
    }

    public void changeBgColorTo(int color) {
        // Ending a running animation jumps it to 100, which commits the previous colour as the
        // background before mColor is replaced.
        if (mValueAnimator.isStarted()) {
            drawProgress = 0;
            mValueAnimator.end();
        }
        mColor = color;
        mPaint.setColor(color);
        mValueAnimator.start();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (drawProgress < 100) {
            // The offset shrinks from the full width to 0: at progress 25 and width 400, xOffset
            // is 300, so only the leftmost 100px of the new colour show.
            float xOffset = (100 - drawProgress)*1.0f /100 * getWidth();
            canvas.save();
            canvas.translate(-xOffset, 0);
            canvas.drawRect(mRectF,mPaint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
