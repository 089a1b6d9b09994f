/*
 * Reports the show and click of an advanced native ad, or an error code with its message.
 */
package com.taltetro.ad.sdk.listener;

import com.taltetro.ad.sdk.log.advanced.CshNativeAdvanced;

public interface CshNativeInteractionAdvancedListener {
    void onAdShow(CshNativeAdvanced ad);

    void onAdClicked(CshNativeAdvanced ad);

    void onAdError(int code, String msg);
}
