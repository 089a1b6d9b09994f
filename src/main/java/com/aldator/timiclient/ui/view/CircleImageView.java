package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RoundImageView whose corner radius is half its shorter side, so the picture shows as a circle.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mRectRadian = Math.min(getWidth(), getHeight()) / 2f;
    }
}
