/*
 * Delivers a loaded batch of advanced native ads; load failures arrive through the inherited
 * onFailed.
 */
package com.taltetro.ad.sdk.listener;

import com.taltetro.ad.sdk.log.advanced.CshNativeAdvanced;

import java.util.List;

/**
 * Listener of CshFeedAdvancedAd.
 */
public interface CshFeedAdvancedListener extends IAdListener {
    void onFeedLoad(List<CshNativeAdvanced> ads);
}
