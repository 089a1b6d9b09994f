/*
 * Draws a 1dp divider in the common delimiter color below every visible RecyclerView item.
 * getItemOffsets reserves that many pixels under each item, and onDrawOver paints a line across
 * the full list width, centered in the reserved gap.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanbelio.android.DensityUtils;
import com.aldator.timiclient.R;

public class ItemDecor extends RecyclerView.ItemDecoration {
    private static final int S_WIDTH = 1;

    private Context mContext;
    private Paint mPaint;

    public ItemDecor(Context context) {
        mContext = context;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // The stroke width also serves as the divider thickness in pixels; getItemOffsets and
        // onDrawOver both read it back.
        mPaint.setStrokeWidth(DensityUtils.dp2px(S_WIDTH));
        mPaint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.common_delimiter, null));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast truncates, so a 1dp stroke of 2.75px reserves only 2px.
        outRect.set(0, 0, 0, (int) mPaint.getStrokeWidth());
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int targetHei = view.getBottom() + params.bottomMargin;
            // The stroke is centered half its width below the item's bottom margin edge. With a
            // 3px stroke, y = bottom + 1.5 and the line covers bottom to bottom + 3, exactly the
            // reserved gap.
            float y = targetHei + mPaint.getStrokeWidth() / 2;
            c.drawLine(0, y, parent.getWidth(), y, mPaint);
        }
    }
}
