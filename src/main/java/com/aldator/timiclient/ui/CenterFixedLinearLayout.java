/*
 * LinearLayout that, after every layout pass, moves itself so that its centre sits at fixed
 * coordinates given in XML attributes. The x and y centres are read and applied independently, so
 * either one alone can be fixed.
 */
package com.aldator.timiclient.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aldator.timiclient.R;

public class CenterFixedLinearLayout extends LinearLayout {

    /**
     * Sentinel meaning the attribute was not set. A configured centre of exactly -1000 px is
     * treated as unset.
     */
    private static final float INVALID_VALUE = -1000;
    private float centerX = INVALID_VALUE;
    private float centerY = INVALID_VALUE;

    public CenterFixedLinearLayout(Context context) {
        this(context, null);
    }

    public CenterFixedLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CenterFixedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenterFixedLinearLayout, defStyleAttr, 0);
        // Indices 0 and 1 follow the attribute order of the CenterFixedLinearLayout styleable.
        centerX = a.getDimension(0, INVALID_VALUE);
        centerY = a.getDimension(1, INVALID_VALUE);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super.onLayout so the current width and height are used.
        fixCenter();
    }

    private void fixCenter() {
        if (centerX != INVALID_VALUE) {
            // Integer halving of the width. Example: centerX 200 with width 101 gives x = 200 - 50
            // = 150.
            setX(centerX - getWidth() / 2);
        }
        if (centerY != INVALID_VALUE) {
            setY(centerY - getHeight() / 2);
        }
    }
}
