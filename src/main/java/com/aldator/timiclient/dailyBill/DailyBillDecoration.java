/*
 * Draws one light-grey vertical line at a fixed x across the list's padded height as the
 * timeline's spine. It is drawn in onDraw, so the rows paint over it.
 */
package com.aldator.timiclient.dailyBill;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;

import com.aldator.timiclient.utils.AppUtils;

public class DailyBillDecoration extends RecyclerView.ItemDecoration {

    private static final float LINE_X = AppUtils.dpToPx(105f);

    Paint mPaint;

    public DailyBillDecoration() {
        mPaint = new Paint();

        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2f);
        mPaint.setColor(0xFFEBEBEB);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // The line runs from top padding to bottom padding in the RecyclerView's own coordinates,
        // so it stays still while rows scroll.
        c.drawLine(LINE_X, parent.getPaddingTop(), LINE_X,
                parent.getHeight() - parent.getPaddingBottom(), mPaint);
    }
}
