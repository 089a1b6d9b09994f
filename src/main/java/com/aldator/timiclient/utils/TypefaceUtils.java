/*
 * Builds the app's thin typefaces on first use from the system sans-serif-thin and
 * sans-serif-light families. Each is cached in a static field, so later calls return the same
 * Typeface object.
 */
package com.aldator.timiclient.utils;

import android.graphics.Typeface;

/**
 * The app's thin typefaces, taken from the system font families (created once).
 */
public class TypefaceUtils {

    private static Typeface thinTypeface;
    private static Typeface thinChineseTypeface;

    public static Typeface getThinTypeface() {
        if (thinTypeface == null) {
            thinTypeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        }
        return thinTypeface;
    }

    public static Typeface getThinChineseTypeface() {
        if (thinChineseTypeface == null) {
            thinChineseTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return thinChineseTypeface;
    }
}
