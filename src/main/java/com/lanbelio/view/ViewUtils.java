/*
 * Small view helpers: a hit test that checks a touch against a view's on-screen bounds, and
 * findViewById wrappers that let the caller's assigned type choose the view type without a cast.
 */
package com.lanbelio.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.support.annotation.CheckResult;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {

    public static final String TAG = "ViewUtils";

    /**
     * Both the view location and the raw event X/Y are screen coordinates, so nesting and
     * scrolling cancel out; e.g. a 50x40 view at (100,200) gives the rect 100..150 by 200..240.
     */
    public static boolean isTouchInView(MotionEvent ev, View view) {
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int x = locations[0];
        int y = locations[1];
        Rect rect = new Rect(x, y, x + view.getWidth(), y + view.getHeight());
        return rect.contains((int)ev.getRawX(), (int)ev.getRawY());
    }

    /**
     * T is inferred from the assignment target, so a wrong type fails with ClassCastException at
     * the caller.
     */
    @CheckResult()
    public static <T extends View> T findViewById(
            @NonNull View v,
            @IdRes int id) {
        return v.findViewById(id);
    }

    @CheckResult()
    public static <T extends View> T findViewById(
            @NonNull Activity activity,
            @IdRes int id) {
        return activity.findViewById(id);
    }

    @CheckResult()
    public static <T extends View> T findViewById(
            @NonNull Dialog dialog,
            @IdRes int id) {
        return dialog.findViewById(id);
    }
}
