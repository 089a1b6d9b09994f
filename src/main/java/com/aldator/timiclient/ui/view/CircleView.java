/*
 * Draws a progress ring from three layered shapes: a full gray disc, a colored sector for the
 * progress, and a white disc inset by the ring width that hides the middle. setProgress replaces
 * the sector shape and reapplies the stored color.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private ShapeDrawable mShape = new ShapeDrawable(new ArcShape(0f, 0f));
    private ShapeDrawable mShapeInner;
    private ShapeDrawable mShapeBg = new ShapeDrawable(new ArcShape(0f, 360f));

    private int mRingWidth;
    private int mColor;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mShapeBg.getPaint().setColor(0xffe8e6e9);

        mShapeInner = new ShapeDrawable(new ArcShape(0f, 360f));
        mShapeInner.getPaint().setColor(0xffffffff);
    }

    public void setRingWidth(int ringWidth) {
        mRingWidth = ringWidth;
    }

    public void setProgress(double progrss) {
        setProgress(0, progrss);
    }

    /**
     * Until this is called the colored sector is empty.
     */
    public void setProgress(double start, double progrss) {
        // Fractions of a turn become degrees, and subtracting 90 moves zero to the top, since
        // ArcShape measures angles clockwise from the right. The second argument is an end
        // fraction, not a length: start 0.25 and progrss 0.75 sweep 180 degrees from the right
        // side to the left.
        float startAngle = (float) (360 * start);
        float sweepAngle = (float) (360 * progrss);

        ArcShape shape = new ArcShape(startAngle - 90, sweepAngle - startAngle);

        mShape = new ShapeDrawable(shape);
        setColor(mColor);
        invalidate();
    }

    /**
     * Changes only the current sector's paint and does not request a redraw.
     */
    public void setColor(int color) {
        mColor = color;

        mShape.getPaint().setColor(mColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        {
            mShapeBg.setBounds(0, 0, getWidth(), getHeight());
            mShapeBg.draw(canvas);
        }

        {
            mShape.setBounds(0, 0, getWidth(), getHeight());
            mShape.draw(canvas);
        }

        {
            // Drawn last, the inner disc covers the center of both earlier shapes, leaving a ring
            // mRingWidth pixels wide; a ring width set later takes effect at the next draw.
            mShapeInner.setBounds(
                    mRingWidth,
                    mRingWidth,
                    getWidth() - mRingWidth,
                    getHeight() - mRingWidth);
            mShapeInner.draw(canvas);
        }
    }
}
