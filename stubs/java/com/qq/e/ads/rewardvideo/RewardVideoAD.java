/*
 * Stand-in for the GDT (Tencent) ad network SDK, which is not on any registry here.
 * com.qq.e.ads.rewardvideo.RewardVideoAD: a reward video. loadAD() answers "no ad" to the
 * listener, later on the main thread; nothing is ever loaded, so nothing can be shown.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdError.noAd());
                }
            }
        });
    }

    /** Nothing is loaded, so nothing has been shown. */
    public boolean hasShown() {
        return false;
    }

    /** Nothing is loaded, so the (non-existent) ad has already expired. */
    public long getExpireTimestamp() {
        return 0;
    }

    /** Nothing is loaded: there is no video to show. */
    public void showAD() {
    }
}
