package com.lanbelio.trace;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanbelio.AndroidBaseLibrary;

import java.util.UUID;

/**
 * Tracks this install: a reference id made once per install, and the account events (sign-in,
 * registration, sign-out) written to the log with it.
 */
public class Track {

    public static final String TAG = "Track";

    private static final String PREFS_NAME = "lanbelio_track";
    private static final String KEY_REF_ID = "ref_id";

    private static String sRefId;

    /**
     * The install's reference id: 32 hex digits made on first use and kept in preferences.
     */
    public static synchronized String getRefId() {
        if (sRefId == null) {
            SharedPreferences prefs = prefs();
            sRefId = prefs.getString(KEY_REF_ID, null);
            if (sRefId == null) {
                sRefId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_REF_ID, sRefId).commit();
            }
        }
        return sRefId;
    }

    public static void onLogin(String userId) {
        log("login", userId);
    }

    public static void onRegist(String userId) {
        log("regist", userId);
    }

    public static void onLogout(String userId) {
        log("logout", userId);
    }

    private static void log(String event, String userId) {
        Log.i(TAG, event + " user=" + userId + " ref=" + getRefId());
    }

    private static SharedPreferences prefs() {
        return AndroidBaseLibrary.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
