/*
 * Clips the image to a rounded rectangle. It draws a rounded-rect mask into one offscreen layer
 * and the normal image into a second layer that is composited with SRC_IN. onLayout keeps the mask
 * rectangle equal to the view's size, and init converts the corner radius from dp to pixels during
 * construction.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角 ImageView
 */
public class RoundImageView extends ImageView {
    private final RectF mRoundRect = new RectF();
    /**
     * Corner radius, starting at 3 dp and converted to pixels by init, so density 2 gives 6 px; it
     * is protected, so subclasses can change it.
     */
    protected float mRectRadian = 3f;
    private final Paint mMaskPaint = new Paint();
    private final Paint mZonePaint = new Paint();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mMaskPaint.setAntiAlias(true);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mZonePaint.setAntiAlias(true);
        // init runs only from the constructor chain, so the density factor is applied once.
        mRectRadian = mRectRadian * getResources().getDisplayMetrics().density;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int w = getWidth();
        final int h = getHeight();
        // The layer bounds and the mask follow the view's current size, so onDraw uses the latest
        // dimensions.
        mRoundRect.set(0, 0, w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The outer layer receives the mask; mZonePaint keeps Paint's default opaque black, so the
        // rounded rect marks the pixels that stay.
        canvas.saveLayer(mRoundRect, mZonePaint, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawRoundRect(mRoundRect, mRectRadian, mRectRadian, mZonePaint);
        // When this inner layer is restored, SRC_IN keeps image pixels only where the mask is
        // opaque, which cuts the corners.
        canvas.saveLayer(mRoundRect, mMaskPaint, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        // The first restore composites the image through the mask and the second puts the result
        // on the view's canvas; the two restores match the two saveLayer calls.
        canvas.restore();
        canvas.restore();
    }
}
