/*
 * Draws a filled circle in one color and, when selected, a thin ring of the same color around it,
 * separated by a gap. The color and selected state come from the CircleView styleable attributes
 * or from setColor and setSelect. setColor rebuilds both paints because each paint holds its own
 * copy of the color.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanbelio.algorithm.MathUtils;
import com.lanbelio.android.DensityUtils;
import com.aldator.timiclient.R;

public class CircleCheckView extends View {
    private static final int WIDTH_RING = DensityUtils.dp2px(1);
    private static final int WIDTH_GAP = DensityUtils.dp2px(2);

    private Paint mCirclePaint;
    private Paint mRingPaint;
    private int mColor;
    private boolean mIsSelected;

    public CircleCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // An absent attribute leaves the field at its default, so the color is 0, which is
        // transparent, and the circle starts unselected.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        if (a.hasValue(R.styleable.CircleView_colorCircle)) {
            mColor = a.getColor(R.styleable.CircleView_colorCircle, Color.BLACK);
        }
        if (a.hasValue(R.styleable.CircleView_circleSelected)) {
            mIsSelected = a.getBoolean(R.styleable.CircleView_circleSelected, false);
        }
        a.recycle();

        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float halfWidth = getWidth() / 2;
        float halfHeight = getHeight() / 2;
        // The radius fits the largest circle inside the padded area, centered on the view.
        float radius = (Float) MathUtils.min(new Float[]{
                halfWidth - getPaddingLeft(),
                halfWidth - getPaddingRight(),
                halfHeight - getPaddingTop(),
                halfHeight - getPaddingBottom()});

        // The fill leaves room for the ring and the gap; with a 20 px radius, a 2 px ring and a 4
        // px gap, the fill radius is 14 px.
        canvas.drawCircle(halfWidth, halfHeight, radius - WIDTH_RING - WIDTH_GAP, mCirclePaint);

        if (mIsSelected) {
            // The stroke is centered on its path, so moving in by half the ring width keeps its
            // outer edge at the radius.
            canvas.drawCircle(halfWidth, halfHeight, radius - WIDTH_RING / 2, mRingPaint);
        }
    }

    public void setColor(int color) {
        mColor = color;

        init();
        invalidate();
    }

    public int getColor() {
        return mColor;
    }

    public void setSelect(boolean select) {
        mIsSelected = select;
        invalidate();
    }

    public void toggleSelect() {
        setSelect(!mIsSelected);
    }

    private void init() {
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setColor(mColor);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setColor(mColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(DensityUtils.dp2px(1));
    }
}
