/*
 * Builds its background in code from three rounded shapes, one per state, and fixes the text white
 * in every state.
 */
package com.lanbelio.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * A rounded button whose colour shows its state: enabled, pressed or disabled.
 */
public class StateButton extends Button {

    private static final int COLOR_NORMAL = Color.parseColor("#4A90E2");
    private static final int COLOR_PRESSED = Color.parseColor("#3A72B4");
    private static final int COLOR_DISABLED = Color.parseColor("#C8C8C8");

    public StateButton(Context context) {
        this(context, null);
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp converted to pixels, for example 12 px at density 3.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so disabled comes first and a
        // disabled button stays grey even while pressed.
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(COLOR_DISABLED, radius));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(COLOR_PRESSED, radius));
        // The empty state set matches any state, so it must stay last or it would hide the two
        // entries above.
        background.addState(new int[]{}, shape(COLOR_NORMAL, radius));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
    }

    private static GradientDrawable shape(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
