/*
 * Stand-in for the LinkedME deep-link SDK, which is not on any registry here.
 * com.microquation.linkedme.android.LinkedME (members under the names DeepLinkManager uses):
 * a(context) sets it up, a() gives it, g() says whether a link session is open, a(callback, uri,
 * activity) opens one, a(closeListener) hears when it closes. With no deep-link service behind
 * it nothing is ever pending: a session answers with no link (later, on the main thread) and
 * closes.
 */
package com.microquation.linkedme.android;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.microquation.linkedme.android.callback.LMReferralCloseListener;
import com.microquation.linkedme.android.callback.a_2;

public class LinkedME {
    private static LinkedME instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean sessionOpen;
    private LMReferralCloseListener closeListener;

    private LinkedME() {
    }

    public static synchronized LinkedME a(Context context) {
        return a();
    }

    public static synchronized LinkedME a() {
        if (instance == null) {
            instance = new LinkedME();
        }
        return instance;
    }

    /** Whether a link session is open. */
    public boolean g() {
        return sessionOpen;
    }

    /** Opens a link session for the activity's data; nothing is pending, so it answers no link. */
    public void a(final a_2 callback, Uri data, Activity activity) {
        sessionOpen = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(null, null, null);
                }
                sessionOpen = false;
                if (closeListener != null) {
                    closeListener.onCloseFinish();
                }
            }
        });
    }

    public void a(LMReferralCloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
