/*
 * Delivers loaded native feed ads; load errors come through onFailed.
 */
package com.taltetro.ad.sdk.listener;

import java.util.List;

/**
 * Listener of CshFeedAd.
 */
public interface CshFeedListener extends IAdListener {
    void onFeedLoad(List<CshNative> ads);
}
