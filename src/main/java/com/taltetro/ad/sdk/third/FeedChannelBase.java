/*
 * Adapts the generic AdChannel entry point to plain feed ads; destroy does nothing by default.
 */
package com.taltetro.ad.sdk.third;

import com.taltetro.ad.sdk.adtype.CshFeedAd;
import com.taltetro.ad.sdk.base.BaseAdLoader;

/**
 * A channel of CshFeedAd.
 */
public abstract class FeedChannelBase implements AdChannel {

    @Override
    public void loadAd(BaseAdLoader loader, int channelId) {
        // The cast throws ClassCastException when given any other kind of loader.
        loadFeedAd((CshFeedAd) loader, channelId);
    }

    protected abstract void loadFeedAd(CshFeedAd feedAd, int channelId);

    @Override
    public void destroy() {
    }
}
