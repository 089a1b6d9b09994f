/*
 * Draws a progress bar as a rectangle filled to a fraction of the view's width, with a full-width
 * outline drawn over it. Both shapes share the corner rounding set by setRound. Each setter
 * changes a paint or the fraction and calls invalidate so onDraw repaints with the new state.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import com.lanbelio.algorithm.MathUtils;

public class RoundBar extends View{
    private ShapeDrawable mShape = new ShapeDrawable(new RectShape());
    private ShapeDrawable mShapeBg;
    private double mProgress;
    public RoundBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShape.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        mShapeBg = new ShapeDrawable(new RectShape());
        mShapeBg.getPaint().setStyle(Paint.Style.STROKE);
    }

    public void setRound(int size){
        mShape.getPaint().setPathEffect(new CornerPathEffect(size));
        mShapeBg.getPaint().setPathEffect(new CornerPathEffect(size));
        invalidate();
    }

    public void setProgress(double progress){
        // Passed through MathUtils.between with bounds 0 and 1 before onDraw uses it as the fill
        // fraction.
        mProgress = MathUtils.between(0d, progress, 1d);
        invalidate();
    }

    public void setColor(int color){
        mShape.getPaint().setColor(color);
        invalidate();
    }

    public void setColor(int color, int colorBg){
        mShape.getPaint().setColor(color);
        mShapeBg.getPaint().setColor(colorBg);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color){
        mShapeBg.getPaint().setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws the fill first and the outline after, so the outline sits on top; a 200 px width
        // at progress 0.25 fills 0 to 50 px.
        mShape.setBounds(0,0,(int)(getWidth()*mProgress),getHeight());
        mShape.draw(canvas);

        mShapeBg.setBounds(0,0,getWidth(),getHeight());
        mShapeBg.draw(canvas);
    }
}
