/*
 * Requests the ads of one code id from the SDK's own server through AdClickHelper.requestAd and
 * passes the feed part on to a FeedListener. The listener is read only when the answer arrives, so
 * it can be set before or during the request. A successful answer with no flow info or an empty ad
 * list is reported as ERROR_NO_AD; a failed request passes its code and message through unchanged.
 */
package com.taltetro.ad.sdk.third.csh;

import android.content.Context;

import com.taltetro.ad.sdk.http.APICallback;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.AdResponse;
import com.taltetro.ad.sdk.http.bean.csh.FlowInfo;
import com.taltetro.ad.sdk.third.csh.callback.FeedListener;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.CollectionUtils;

/**
 * Loads the feed ads ("flowinfo") of a code id from the SDK's own server. An answer without feed
 * ads is an error ERROR_NO_AD.
 */
public class CshAdLoader {

    private final Context context;
    private final int channelId;
    private final String codeId;
    private FeedListener feedListener;

    public CshAdLoader(Context context, int channelId, String codeId) {
        this.context = context;
        this.channelId = channelId;
        this.codeId = codeId;
    }

    public void setFeedListener(FeedListener feedListener) {
        this.feedListener = feedListener;
    }

    public void load() {
        AdClickHelper.requestAd(context, channelId, codeId, new APICallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse response) {
                // Without a listener the answer is dropped silently.
                if (feedListener == null) {
                    return;
                }
                // A missing response, ads object or flow info at any level collapses to null,
                // which becomes the no-ad error below.
                FlowInfo flowInfo = (response == null || response.getAds() == null) ? null : response.getAds().getFlowInfo();
                if (flowInfo == null || CollectionUtils.isEmpty(flowInfo.getAds())) {
                    feedListener.onError(AdConstants.ERROR_NO_AD, "no ad");
                } else {
                    // The ad list is passed along with its FlowInfo, so the listener also gets the
                    // group's other settings.
                    feedListener.onAdLoaded(flowInfo.getAds(), flowInfo);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (feedListener != null) {
                    feedListener.onError(code, msg);
                }
            }
        });
    }
}
