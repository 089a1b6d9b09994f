/*
 * Builds a report URL from a template by plain text substitution, in a fixed order. The timestamp
 * is replaced first, then the view size, then the click coordinates and the ClickPosition's
 * coordinate parameter strings. A token whose source object is null stays in the URL unchanged.
 */
package com.taltetro.ad.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;

/**
 * Fills the macros of a tracking URL: time, the ad view's size and, when a click position is
 * given, the press and release coordinates.
 */
public class MacroUtil {

    public static String replaceMacros(String url, ClickPosition position, View view, Context context) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // String.replace substitutes every occurrence of a token, not only the first.
        String result = url.replace("__TS__", String.valueOf(System.currentTimeMillis()));
        if (view != null) {
            result = result.replace("__WIDTH__", String.valueOf(view.getWidth()))
                    .replace("__HEIGHT__", String.valueOf(view.getHeight()));
        }
        if (position != null) {
            // Coordinates are truncated to whole pixels, so 12.8 becomes "12".
            result = result.replace("__DOWN_X__", String.valueOf((int) position.getDownX()))
                    .replace("__DOWN_Y__", String.valueOf((int) position.getDownY()))
                    .replace("__UP_X__", String.valueOf((int) position.getUpX()))
                    .replace("__UP_Y__", String.valueOf((int) position.getUpY()));
            if (result.contains("__ABS_COORD__")) {
                result = result.replace("__ABS_COORD__", position.toRawParams());
            }
            if (result.contains("__REL_COORD__")) {
                result = result.replace("__REL_COORD__", position.toRelativeParams());
            }
        }
        return result;
    }
}
