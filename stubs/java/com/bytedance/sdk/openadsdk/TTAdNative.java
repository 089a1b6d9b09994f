/*
 * Stand-in for the Pangle (ByteDance) ad network SDK, which is not on any registry here.
 * com.bytedance.sdk.openadsdk.TTAdNative: where feed, reward video and template ads are
 * requested. There is no ad network behind it: every request answers "no ad" to its listener,
 * later on the main thread like the SDK's own callbacks.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {
    /** The error code a request answers with: there is no ad to show. */
    private static final int NO_AD = 20001;
    private static final String NO_AD_MESSAGE = "no ad";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
    }

    public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
        postNoAd((code, message) -> listener.onError(code, message));
    }

    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        postNoAd((code, message) -> listener.onError(code, message));
    }

    public void loadNativeExpressAd(AdSlot adSlot, final NativeExpressAdListener listener) {
        postNoAd((code, message) -> listener.onError(code, message));
    }

    /** Answers "no ad" to a request's listener, later on the main thread. */
    private void postNoAd(final ErrorCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(NO_AD, NO_AD_MESSAGE);
            }
        });
    }

    /** The onError every request listener has. */
    private interface ErrorCallback {
        void onError(int code, String message);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
