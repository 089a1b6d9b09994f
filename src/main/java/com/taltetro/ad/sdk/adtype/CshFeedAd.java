/*
 * Loads native feed ads through the base loader, whose factory gives a FeedAdLoader for the CSH
 * channel and null for any other channel id. Loaded ads reach every listener through
 * notifyAdLoaded or notifyFeedLoad.
 */
package com.taltetro.ad.sdk.adtype;

import android.content.Context;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.listener.CshFeedListener;
import com.taltetro.ad.sdk.listener.CshNative;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.ThirdAdFactory;
import com.taltetro.ad.sdk.third.csh.FeedAdLoader;
import com.taltetro.ad.sdk.util.AdConstants;

import java.util.List;

/**
 * Native feed ads (CshNative) whose views the app builds.
 */
public class CshFeedAd extends BaseAdLoader<CshFeedListener> {

    private static final ThirdAdFactory FACTORY = new ThirdAdFactory() {
        @Override
        public AdChannel create(BaseAdLoader loader, int channelId) {
            return channelId == AdConstants.CHANNEL_CSH ? new FeedAdLoader() : null;
        }
    };

    public CshFeedAd(Context context, AdConfiguration adConfiguration) {
        super(context, adConfiguration, FACTORY);
    }

    /**
     * The channel id goes in as the result argument with an empty message; notifyFeedLoad ignores
     * both.
     */
    public void notifyAdLoaded(int channelId, List<CshNative> ads) {
        notifyFeedLoad(channelId, "", ads);
    }

    @Override
    public void notifyFeedLoad(int result, String msg, List<CshNative> ads) {
        // Every listener gets the same list object, passed on unchanged even when empty or null.
        for (CshFeedListener listener : adListeners) {
            listener.onFeedLoad(ads);
        }
    }
}
