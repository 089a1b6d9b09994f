/*
 * Loads feed ads for one channel through a CshAdLoader and turns the response into CshNative items
 * for the requesting CshFeedAd. On success it records a success channel result, reports the
 * accumulated results, saves the show time and hands the wrapped items to the feed ad. On error it
 * records a failure result and notifies the feed ad of the failure.
 */
package com.taltetro.ad.sdk.third.csh;

import com.taltetro.ad.sdk.adtype.CshFeedAd;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.FlowInfo;
import com.taltetro.ad.sdk.third.FeedChannelBase;
import com.taltetro.ad.sdk.third.csh.callback.FeedListener;
import com.taltetro.ad.sdk.util.CshLogger;

import java.util.List;

public class FeedAdLoader extends FeedChannelBase {
    private final static String TAG = FeedAdLoader.class.getSimpleName();

    @Override
    protected void loadFeedAd(final CshFeedAd feedAd, final int channelId) {
        final long reqTime = System.currentTimeMillis();
        CshAdLoader cshAdLoader = new CshAdLoader(feedAd.getContext(), channelId, feedAd.getAdConfiguration().getCodeId());
        cshAdLoader.setFeedListener(new FeedListener() {
            @Override
            public void onAdLoaded(List<AdItem> items, FlowInfo flowInfo) {
                // Success is credited to the flow's channel id when it is positive, otherwise to
                // the requested one; the items and the loaded notification still use the requested
                // channel.
                final int resultChannelId = (flowInfo != null && flowInfo.getChannelId() > 0) ? flowInfo.getChannelId() : channelId;
                feedAd.addChannelResult(String.valueOf(resultChannelId), AdClickHelper.buildChannelResult(resultChannelId, "", 1, "", reqTime, 0));
                AdClickHelper.reportChannelResults(feedAd.getContext(), feedAd.getAdConfiguration().getCodeId(), -2, feedAd.getChannelResultMap());
                AdClickHelper.saveShowTime(feedAd.getContext(), feedAd.getAdConfiguration().getCodeId(), System.currentTimeMillis());
                feedAd.notifyAdLoaded(channelId, NativeAdItem.createItems(feedAd.getContext(), items, channelId, flowInfo.getAdLogo(), feedAd.getAdConfiguration().getCodeId()));
            }

            @Override
            public void onError(int errorCode, String msg) {
                CshLogger.e(TAG, "ErrorCode:" + errorCode + "--" + "ErrorMsg:" + msg);
                // A positive code is stored as the channel id followed by the code, e.g. channel 3
                // with code 12 gives "312"; other codes store an empty string.
                feedAd.addChannelResult(String.valueOf(channelId), AdClickHelper.buildChannelResult(channelId, errorCode > 0 ? channelId + "" + errorCode : "", 0, "", reqTime, 0));
                feedAd.notifyFailed(channelId, errorCode, msg);
            }
        });
        cshAdLoader.load();
    }
}
