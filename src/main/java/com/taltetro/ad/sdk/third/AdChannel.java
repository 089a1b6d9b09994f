package com.taltetro.ad.sdk.third;

import com.taltetro.ad.sdk.base.BaseAdLoader;

/**
 * One ad channel loading for a loader; it reports back through the loader's notify methods.
 */
public interface AdChannel {
    void loadAd(BaseAdLoader loader, int channelId);

    void destroy();
}
