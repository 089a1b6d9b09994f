/*
 * Clips the ImageView's own drawing to a rounded rectangle the size of the view, with one radius
 * per axis. Radii read from XML are already in pixels. setRound converts dp to pixels and sets
 * both radii to the same value. When both radii are zero, drawing is left to ImageView unchanged.
 */
package com.taltetro.ad.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.util.DensityUtil;

/**
 * An image view with rounded corners: the corner radii come from "roundWidth"/"roundHeight" or
 * from setRound (in dp).
 */
public class CshRoundImageView extends ImageView {

    private float roundWidth;
    private float roundHeight;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public CshRoundImageView(Context context) {
        this(context, null);
    }

    public CshRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        roundWidth = array.getDimension(R.styleable.RoundImageView_roundWidth, 0);
        roundHeight = array.getDimension(R.styleable.RoundImageView_roundHeight, 0);
        array.recycle();
    }

    /**
     * For example, 8 dp gives whatever DensityUtil.dip2px returns for the screen density.
     * invalidate redraws with the new clip.
     */
    public void setRound(int roundDp) {
        roundWidth = DensityUtil.dip2px(getContext(), roundDp);
        roundHeight = roundWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (roundWidth > 0 || roundHeight > 0) {
            // The rectangle and path are rebuilt on each draw because the view's size can change.
            // They are reused fields, so onDraw allocates nothing.
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, roundWidth, roundHeight, Path.Direction.CW);
            // save/restore keeps the clip from affecting anything drawn after onDraw on the same
            // canvas.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
