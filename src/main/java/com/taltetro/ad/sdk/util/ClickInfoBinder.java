/*
 * Attaches a touch listener that fills one ClickPosition per view with times, view-relative and
 * screen coordinates, touch radius, view size and screen size. The listener hands that object to
 * the callback when the finger lifts. Each bind call creates a single ClickPosition that is reused
 * for every press on that view. Each new press therefore overwrites the values of the previous
 * one.
 */
package com.taltetro.ad.sdk.util;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;
import com.taltetro.ad.sdk.http.bean.csh.callback.ClickInfoCallback;

/**
 * Records where a view is pressed and released, and hands the position over on release, before
 * the view's click listener runs. The touch itself is not consumed.
 */
public class ClickInfoBinder {

    /**
     * A null view or callback leaves the view untouched. Otherwise setOnTouchListener replaces any
     * touch listener the view already had.
     */
    public static void bind(View view, final ClickInfoCallback callback) {
        if (view == null || callback == null) {
            return;
        }
        final ClickPosition position = new ClickPosition();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Wall-clock time goes to downTime, while the event's uptime-based
                        // timestamp goes to firstTime, so both clocks are recorded.
                        position.setDownTime(System.currentTimeMillis());
                        position.setFirstTime(event.getDownTime());
                        position.setDownX(event.getX());
                        position.setDownY(event.getY());
                        // getRawX and getRawY are screen coordinates, while getX and getY are
                        // relative to the view.
                        position.setPressX(event.getRawX());
                        position.setPressY(event.getRawY());
                        // Half of the touch ellipse's major and minor axes gives the contact
                        // radius.
                        position.setRadiusX(event.getTouchMajor() / 2);
                        position.setRadiusY(event.getTouchMinor() / 2);
                        break;
                    case MotionEvent.ACTION_UP:
                        position.setUpTime(System.currentTimeMillis());
                        position.setLastTime(event.getEventTime());
                        position.setUpX(event.getX());
                        position.setUpY(event.getY());
                        // The release point's screen coordinates are stored in the rawWidth and
                        // rawHeight fields.
                        position.setRawWidth(event.getRawX());
                        position.setRawHeight(event.getRawY());
                        position.setTouchWidth(v.getWidth());
                        position.setTouchHeight(v.getHeight());
                        DisplayMetrics metrics = v.getResources().getDisplayMetrics();
                        position.setScreenWidth(metrics.widthPixels);
                        position.setScreenHeight(metrics.heightPixels);
                        // The callback receives the shared object, whose fields the next press on
                        // this view will overwrite.
                        callback.onClickInfo(position);
                        break;
                    // ACTION_CANCEL and moves land here, so a cancelled touch never reaches the
                    // callback.
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * All views share one callback, but each view gets its own ClickPosition, and bind skips null
     * entries.
     */
    public static void bindAll(ClickInfoCallback callback, View[] views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            bind(view, callback);
        }
    }
}
