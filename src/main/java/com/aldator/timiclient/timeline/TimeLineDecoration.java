/*
 * Draws a light grey vertical line behind a RecyclerView's rows. It runs from the top of the list
 * down to the vertical center of the last visible child, at the horizontal center of the first
 * visible child.
 */
package com.aldator.timiclient.timeline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TimeLineDecoration extends RecyclerView.ItemDecoration {

    Paint mPaint  = new Paint();

    public TimeLineDecoration() {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xffeeeeee);//eeeeee
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // With no children there is nothing to align to, so nothing is drawn.
        if(parent.getChildCount() > 0){
            View view1 = parent.getChildAt(0);
            View view2 = parent.getChildAt(parent.getChildCount() - 1);
            int left1 = view1.getLeft();
            int left2 = view1.getRight();
            // Center of the first child, e.g. left 0 and right 100 give x = 50.
            int centerX = (left2 + left1) / 2;
            int top1 = view2.getTop();
            int top2 = view2.getBottom();
            // The line stops at the middle of the last visible row rather than at the list's
            // bottom.
            int centerY = (top1 + top2) / 2;
            c.drawLine(centerX, 0, centerX, centerY, mPaint);
        }

    }

}
