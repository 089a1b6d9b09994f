package com.taltetro.ad.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread, where every listener of the SDK is called.
 */
public class UIThread {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UIThread() {
    }

    public static UIThread getInstance() {
        return Holder.INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    private static class Holder {
        private static final UIThread INSTANCE = new UIThread();
    }
}
