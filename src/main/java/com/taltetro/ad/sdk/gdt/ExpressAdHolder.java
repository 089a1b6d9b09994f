/*
 * Wraps one native express ad view from the com.qq.e SDK behind the ICshNativeAdView interface.
 * setExpressView must be called first: until then render, destroy and setVideoAdListener do
 * nothing, and getOriginalView returns null. For video ads, setVideoAdListener forwards start,
 * pause, complete and error events to the listener and ignores the other media events.
 */
package com.taltetro.ad.sdk.gdt;

import android.view.View;
import android.view.ViewGroup;

import com.taltetro.ad.sdk.listener.CshVideoAdListener;
import com.taltetro.ad.sdk.listener.ICshNativeAdView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

/**
 * 模板视图装载者
 */
public class ExpressAdHolder implements ICshNativeAdView {

    /**
     * Set only through setExpressView. A later call replaces it without destroying the previous
     * view.
     */
    private NativeExpressADView expressView;

    @Override
    public View getOriginalView() {
        return getExpressView();
    }

    @Override
    public void render() {
        if (expressView != null) {
            expressView.render();
        }
    }

    @Override
    public void destroy() {
        if (expressView != null) {
            expressView.destroy();
        }
    }

    /**
     * Returned as ViewGroup, which compiles only because NativeExpressADView is a ViewGroup
     * subtype.
     */
    public ViewGroup getExpressView() {
        return expressView;
    }

    @Override
    public void setVideoAdListener(CshVideoAdListener listener) {
        // 仅视频类型的模板广告设置视频监听
        if (expressView != null && expressView.getBoundData().getAdPatternType() == 2) {
            // The listener argument is captured here and null-checked on each event, so passing
            // null registers a media listener that forwards nothing.
            expressView.setMediaListener(new NativeExpressMediaListener() {
                @Override
                public void onVideoInit(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoLoading(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {

                }

                @Override
                public void onVideoStart(NativeExpressADView nativeExpressADView) {
                    if(listener != null) {
                        listener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPause(NativeExpressADView nativeExpressADView) {
                    if (listener != null) {
                        listener.onVideoPause();
                    }
                }

                @Override
                public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                    if (listener != null) {
                        // The code and message are unpacked from AdError, so the listener needs no
                        // SDK type.
                        listener.onVideoError(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }

                @Override
                public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onVideoCached(NativeExpressADView nativeExpressADView) {

                }
            });
        }
    }

    /**
     * Call this before render or setVideoAdListener, since both act only on a non-null view.
     */
    public void setExpressView(NativeExpressADView expressView) {
        this.expressView = expressView;
    }
}
