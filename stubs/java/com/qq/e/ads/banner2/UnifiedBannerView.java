/*
 * Stand-in for the GDT (Tencent) ad network SDK, which is not on any registry here.
 * com.qq.e.ads.banner2.UnifiedBannerView: a banner slot. It stays empty: loadAD() answers
 * "no ad" to the listener, later on the main thread like the SDK's own callbacks.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /** Nothing is ever shown, so there is nothing to refresh. */
    public void setRefresh(int refreshSeconds) {
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(AdError.noAd());
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
