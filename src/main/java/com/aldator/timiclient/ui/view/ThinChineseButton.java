/*
 * Button that applies TypefaceUtils' thin Chinese typeface from each of its constructors through
 * init.
 */
package com.aldator.timiclient.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.aldator.timiclient.utils.TypefaceUtils;

public class ThinChineseButton extends Button{
    public ThinChineseButton(Context context) {
        super(context);
        init();
    }

    /**
     * If fetching or applying the typeface fails, the error is only printed, so the button is
     * still built with its default typeface.
     */
    private void init() {
        try {
            Typeface typeface =  TypefaceUtils.getThinChineseTypeface();
            this.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ThinChineseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ThinChineseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
}
