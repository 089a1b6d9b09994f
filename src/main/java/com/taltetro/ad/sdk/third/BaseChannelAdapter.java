/*
 * Adapts the generic AdChannel entry point to advanced feed ads; destroy does nothing unless a
 * subclass overrides it.
 */
package com.taltetro.ad.sdk.third;

import com.taltetro.ad.sdk.adtype.CshFeedAdvancedAd;
import com.taltetro.ad.sdk.base.BaseAdLoader;

/**
 * A channel of CshFeedAdvancedAd.
 */
public abstract class BaseChannelAdapter implements AdChannel {

    @Override
    public void loadAd(BaseAdLoader loader, int channelId) {
        // The cast throws ClassCastException when given any other kind of loader.
        loadAd((CshFeedAdvancedAd) loader, channelId);
    }

    protected abstract void loadAd(CshFeedAdvancedAd feedAdvancedAd, int channelId);

    @Override
    public void destroy() {
    }
}
