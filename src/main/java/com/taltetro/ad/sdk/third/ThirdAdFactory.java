package com.taltetro.ad.sdk.third;

import com.taltetro.ad.sdk.base.BaseAdLoader;

/**
 * Makes the channel for a channel id, or null when the loader's ad type has no such channel
 * (the id -1 of a used-up channel list included).
 */
public interface ThirdAdFactory {
    AdChannel create(BaseAdLoader loader, int channelId);
}
