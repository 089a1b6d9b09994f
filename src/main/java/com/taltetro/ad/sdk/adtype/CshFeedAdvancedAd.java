/*
 * Loads advanced native feed ads. The factory gives CshFeedAdvancedAdapter for the CSH channel,
 * FeedAdapter for the Toutiao channel and null for any other id. Results come back through
 * notifyAdvancedAdLoad or notifyFeedAdvancedLoad and are forwarded to every listener.
 */
package com.taltetro.ad.sdk.adtype;

import android.content.Context;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.listener.CshFeedAdvancedListener;
import com.taltetro.ad.sdk.log.advanced.CshNativeAdvanced;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.ThirdAdFactory;
import com.taltetro.ad.sdk.third.csh.CshFeedAdvancedAdapter;
import com.taltetro.ad.sdk.toutiao.FeedAdapter;
import com.taltetro.ad.sdk.util.AdConstants;

import java.util.List;

/**
 * Native feed ads (CshNativeAdvanced) that the app lays out inside each ad's own view.
 */
public class CshFeedAdvancedAd extends BaseAdLoader<CshFeedAdvancedListener> {

    private static final ThirdAdFactory FACTORY = new ThirdAdFactory() {
        @Override
        public AdChannel create(BaseAdLoader loader, int channelId) {
            switch (channelId) {
                case AdConstants.CHANNEL_CSH:
                    return new CshFeedAdvancedAdapter();
                case AdConstants.CHANNEL_TOUTIAO:
                    return new FeedAdapter();
                // Any other channel id, e.g. CHANNEL_GDT, gets no adapter from this factory.
                default:
                    return null;
            }
        }
    };

    public CshFeedAdvancedAd(Context context, AdConfiguration adConfiguration) {
        super(context, adConfiguration, FACTORY);
    }

    /**
     * The channel id travels as the result argument with an empty message; neither is used
     * downstream.
     */
    public void notifyAdvancedAdLoad(int channelId, List<CshNativeAdvanced> ads) {
        notifyFeedAdvancedLoad(channelId, "", ads);
    }

    @Override
    public void notifyFeedAdvancedLoad(int result, String msg, List<CshNativeAdvanced> ads) {
        // result and msg are dropped, so listeners see only the list and cannot tell which channel
        // filled it.
        for (CshFeedAdvancedListener listener : adListeners) {
            listener.onFeedLoad(ads);
        }
    }
}
