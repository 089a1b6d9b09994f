/*
 * Draws a light one-dp separator under each row of the category list. getItemOffsets reserves that
 * height below every item, and onDraw fills the reserved strip under each visible child. Both use
 * DERCORATION_HEIGHT, so the line exactly fills the gap.
 */
package com.aldator.timiclient.editCategory;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aldator.timiclient.utils.AppUtils;

public class EditCateDecoration extends RecyclerView.ItemDecoration {

    private static final int DERCORATION_HEIGHT = AppUtils.dpToPx(1.0F);

    /**
     * Reused for each child in onDraw, so drawing allocates no new rectangles.
     */
    private RectF mDrawRectF = new RectF(0, 0, 0, 0);
    private Paint mPaint = new Paint();

    public EditCateDecoration() {
        super();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.parseColor("#EFEFEF"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, DERCORATION_HEIGHT);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int childCount = parent.getChildCount();
        for (int index = 0; index < childCount; index ++) {
            View childView = parent.getChildAt(index);
            // The strip runs from the child's bottom edge down by DERCORATION_HEIGHT, the space
            // reserved by getItemOffsets. It uses the child's left and right, so it follows the
            // row's width.
            mDrawRectF.set(childView.getLeft(), childView.getBottom(), childView.getRight(),
                    childView.getBottom() + DERCORATION_HEIGHT);
            canvas.drawRect(mDrawRectF, mPaint);
        }
    }
}
