package com.taltetro.ad.sdk.util;

import android.util.Log;

/**
 * The SDK's log output; nothing is written unless DEBUG is on.
 */
public class CshLogger {

    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
