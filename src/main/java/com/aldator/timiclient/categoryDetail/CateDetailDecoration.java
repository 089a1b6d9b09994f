/*
 * Draws the timeline's vertical rail: one 2px light grey line at a fixed 105dp from the list's
 * left edge, spanning the area between top and bottom padding.
 */
package com.aldator.timiclient.categoryDetail;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

import com.aldator.timiclient.utils.AppUtils;

public class CateDetailDecoration extends RecyclerView.ItemDecoration {

    Paint mPaint;
    private final static float LINE_X = AppUtils.dpToPx(105);

    public CateDetailDecoration() {
        super();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(0xffebebeb);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Drawn in onDraw, so the line sits beneath the rows and their dots.
        c.drawLine(LINE_X, parent.getPaddingTop(),
                LINE_X, parent.getHeight() - parent.getPaddingBottom(), mPaint);
    }
}
