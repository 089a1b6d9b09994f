package com.taltetro.ad.sdk.adtype;

import android.view.ViewGroup;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.listener.CshSplashListener;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.ThirdAdFactory;

/**
 * Splash ad shown in the given container for the given time (ms). No splash channel is part of
 * the SDK here, so the factory answers none; the strategy request still runs, and its failure or
 * limit ends the splash through the listener.
 */
public class CshSplashAd extends BaseAdLoader<CshSplashListener> {

    private static final ThirdAdFactory FACTORY = new ThirdAdFactory() {
        @Override
        public AdChannel create(BaseAdLoader loader, int channelId) {
            return null;
        }
    };

    private final long duration;

    public CshSplashAd(ViewGroup adContainer, AdConfiguration adConfiguration, long duration) {
        super(adContainer, adConfiguration, FACTORY);
        this.duration = duration;
    }

    @Override
    public long getSplashDuration() {
        return duration;
    }

    @Override
    public void notifyAdShown(int adType, String codeId) {
        for (CshSplashListener listener : adListeners) {
            listener.onAdShown();
        }
    }

    @Override
    public void notifyAdClick(int adType, String codeId) {
        for (CshSplashListener listener : adListeners) {
            listener.onAdClick();
        }
    }

    @Override
    public void notifySplashAdDismissed() {
        for (CshSplashListener listener : adListeners) {
            listener.onDismissed();
        }
    }

    @Override
    public void notifySplashAdExposure() {
        for (CshSplashListener listener : adListeners) {
            listener.onAdExposure();
        }
    }

    @Override
    public void notifySplashAdTick(int bTick) {
        for (CshSplashListener listener : adListeners) {
            listener.onAdTick(bTick);
        }
    }
}
