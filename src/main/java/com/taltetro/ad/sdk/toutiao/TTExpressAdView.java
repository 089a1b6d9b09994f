/*
 * Adapts one template ad from the openadsdk to the ICshNativeAdView interface. bindAd must be
 * called first: until it sets the ad, render, destroy and setVideoAdListener do nothing, and
 * getOriginalView returns an empty FrameLayout built from the bound context. render gives the
 * optional RenderCallback the ad before rendering it, so listeners attached there are in place
 * before render events arrive.
 */
package com.taltetro.ad.sdk.toutiao;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.taltetro.ad.sdk.listener.CshVideoAdListener;
import com.taltetro.ad.sdk.listener.ICshNativeAdView;

/**
 * 属性 {@link TTExpressAdView} 负责包装头条的模板View
 *
 */
public class TTExpressAdView implements ICshNativeAdView {

    private Context context;

    private TTNativeExpressAd expressAd;

    private RenderCallback renderCallback;

    @Override
    public void render() {
        if (expressAd != null) {
            if (renderCallback != null) {
                renderCallback.onPreRender(expressAd);
            }

            expressAd.render();
        }
    }

    @Override
    public void destroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public View getOriginalView() {
        return expressAd != null ? expressAd.getExpressAdView() : new FrameLayout(context);
    }

    @Override
    public void setVideoAdListener(final CshVideoAdListener listener) {
        if (expressAd != null) {
            // Only start, pause, complete and error events reach the listener; load, resume,
            // progress and retry events are dropped. The listener is captured once, so a null
            // listener swallows every event.
            expressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {

                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (listener != null) {
                        // The library's main error code is passed as the code, and the extra code
                        // is appended to a fixed prefix text to form the message.
                        listener.onVideoError(errorCode, "错误信息：" + extraCode);
                    }
                }

                @Override
                public void onVideoAdStartPlay() {
                    if (listener != null) {
                        listener.onVideoStart();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    if (listener != null) {
                        listener.onVideoPause();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {

                }

                @Override
                public void onProgressUpdate(long current, long duration) {

                }

                @Override
                public void onVideoAdComplete() {
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onClickRetry() {

                }
            });
            // Set only when an ad is bound, in the same step as the video listener.
            expressAd.setCanInterruptVideoPlay(true);
        }
    }

    public void bindAd(Context context, TTNativeExpressAd expressAd) {
        this.context = context;
        this.expressAd = expressAd;
    }

    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
    }
}
