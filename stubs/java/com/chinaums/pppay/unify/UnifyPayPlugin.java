/*
 * Stand-in for the ChinaUMS unified-payment SDK (com.chinaums.pppay), which is not on any registry here.
 * com.chinaums.pppay.unify.UnifyPayPlugin (members under the names PayAdBlockDialog uses):
 * a(Context) gives the plugin, a(listener) sets who hears the result, a(request) pays. There is
 * no payment service here: every payment answers unpaid, later on the main thread.
 */
package com.chinaums.pppay.unify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnifyPayPlugin {
    /** Any code but "0000" means not paid. */
    private static final String CODE_NOT_PAID = "1000";
    private static final String MSG_NOT_AVAILABLE = "{\"resultMsg\":\"支付不可用\"}";

    private static UnifyPayPlugin instance;

    private UnifyPayListener listener;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin a(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void a(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void a(b request) {
        final UnifyPayListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onResult(CODE_NOT_PAID, MSG_NOT_AVAILABLE);
            }
        });
    }
}
