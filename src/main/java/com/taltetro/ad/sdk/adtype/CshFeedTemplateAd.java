/*
 * Loads template feed ads, whose views come ready-made. The factory gives CshFeedTemplateAdapter
 * for the CSH channel, TTNativeExpressLoader for the Toutiao channel and null otherwise. Each
 * notify method fans one view event out to every listener: load, render failure, exposure, click
 * or close. The video option is held here and returned through the getVideoOption override; it
 * stays null until setVideoOption is called.
 */
package com.taltetro.ad.sdk.adtype;

import android.content.Context;
import android.view.View;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.config.VideoAdOption;
import com.taltetro.ad.sdk.listener.CshFeedTemplateListener;
import com.taltetro.ad.sdk.listener.ICshNativeAdView;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.ThirdAdFactory;
import com.taltetro.ad.sdk.third.csh.CshFeedTemplateAdapter;
import com.taltetro.ad.sdk.toutiao.TTNativeExpressLoader;
import com.taltetro.ad.sdk.util.AdConstants;

import java.util.List;

/**
 * Template feed ads: the listener gets ready-made views (ICshNativeAdView) to add and render.
 */
public class CshFeedTemplateAd extends BaseAdLoader<CshFeedTemplateListener> {

    private static final ThirdAdFactory FACTORY = new ThirdAdFactory() {
        @Override
        public AdChannel create(BaseAdLoader loader, int channelId) {
            switch (channelId) {
                case AdConstants.CHANNEL_CSH:
                    return new CshFeedTemplateAdapter();
                case AdConstants.CHANNEL_TOUTIAO:
                    return new TTNativeExpressLoader();
                default:
                    return null;
            }
        }
    };

    /**
     * Null until setVideoOption runs; no default is supplied.
     */
    private VideoAdOption videoOption;

    public CshFeedTemplateAd(Context context, AdConfiguration adConfiguration) {
        super(context, adConfiguration, FACTORY);
    }

    public void setVideoOption(VideoAdOption videoOption) {
        this.videoOption = videoOption;
    }

    @Override
    public VideoAdOption getVideoOption() {
        return videoOption;
    }

    @Override
    public void notifyTemplateAdLoad(List<ICshNativeAdView> views) {
        for (CshFeedTemplateListener listener : adListeners) {
            listener.onFeedLoad(views);
        }
    }

    @Override
    public void notifyTemplateRenderFail(View view, int result, String msg) {
        for (CshFeedTemplateListener listener : adListeners) {
            listener.onRenderFail(view, msg);
        }
    }

    @Override
    public void notifyTemplateAdExposure(View view, int result, String msg) {
        for (CshFeedTemplateListener listener : adListeners) {
            listener.onADExposure(view);
        }
    }

    @Override
    public void notifyTemplateAdClicked(View view, int result, String msg) {
        // As with exposure, only the clicked view is passed on, and the result and message are
        // dropped.
        for (CshFeedTemplateListener listener : adListeners) {
            listener.onADClicked(view);
        }
    }

    @Override
    public void notifyTemplateAdClosed(View view) {
        for (CshFeedTemplateListener listener : adListeners) {
            listener.onADClosed(view);
        }
    }
}
