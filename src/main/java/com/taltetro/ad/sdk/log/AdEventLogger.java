/*
 * Holds the identity of one channel ad slot, namely context, code id, channel app id and channel
 * id, so that exposure and click can each be reported with one call. Both methods pass the same
 * fields to AdClickHelper.reportEvent and differ only in the event name, "expose" or "click". Each
 * call sends a report; the class keeps no state between calls.
 */
package com.taltetro.ad.sdk.log;

import android.content.Context;

import com.taltetro.ad.sdk.http.AdClickHelper;

/**
 * Reports the exposure and click of one channel ad to the ad server.
 */
public class AdEventLogger {

    private final Context context;
    private final String codeId;
    private final String channelAppId;
    private final int channelId;

    public AdEventLogger(Context context, String codeId, String channelAppId, int channelId) {
        this.context = context;
        this.codeId = codeId;
        this.channelAppId = channelAppId;
        this.channelId = channelId;
    }

    public void reportExpose() {
        AdClickHelper.reportEvent(context, channelId, codeId, channelAppId, "expose");
    }

    public void reportClick() {
        AdClickHelper.reportEvent(context, channelId, codeId, channelAppId, "click");
    }
}
