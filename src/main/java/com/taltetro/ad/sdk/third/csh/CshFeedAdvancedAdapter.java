/*
 * Loads feed ads through CshAdLoader and hands them to a CshFeedAdvancedAd as CshNativeAdvanced
 * items built by NativeAdvancedAdItem.createItems. On success it records and reports a channel
 * result, saves the show time and then notifies the ad. On error it records a failure result and
 * notifies failure.
 */
package com.taltetro.ad.sdk.third.csh;

import com.taltetro.ad.sdk.adtype.CshFeedAdvancedAd;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.FlowInfo;
import com.taltetro.ad.sdk.log.advanced.CshNativeAdvanced;
import com.taltetro.ad.sdk.third.BaseChannelAdapter;
import com.taltetro.ad.sdk.third.csh.callback.FeedListener;
import com.taltetro.ad.sdk.util.CshLogger;

import java.util.List;

public class CshFeedAdvancedAdapter extends BaseChannelAdapter {
    private static final String tag = CshFeedAdvancedAdapter.class.getSimpleName();

    @Override
    protected void loadAd(CshFeedAdvancedAd cshFeedAdvancedAd, int channelId) {
        //开始时间
        final long startTime = System.currentTimeMillis();
        CshAdLoader cshAdLoader = new CshAdLoader(cshFeedAdvancedAd.getContext(), channelId, cshFeedAdvancedAd.getAdConfiguration().getCodeId());
        cshAdLoader.setFeedListener(new FeedListener() {
            @Override
            public void onAdLoaded(List<AdItem> ads, FlowInfo flowInfo) {
                int returnChannelId;
                // Example: a flowInfo channel id of 12 gives 12, while a null flowInfo or an id of
                // 0 keeps the channelId argument. Only the result entry uses this value.
                if (flowInfo != null && flowInfo.getChannelId() > 0) {
                    returnChannelId = flowInfo.getChannelId();
                } else {
                    returnChannelId = channelId;
                }

                // The success entry (status 1, timed from startTime) is added before the whole
                // result map is reported with -2.
                cshFeedAdvancedAd.addChannelResult(String.valueOf(returnChannelId), AdClickHelper.buildChannelResult(returnChannelId, "", 1, "", startTime, 0));
                AdClickHelper.reportChannelResults(cshFeedAdvancedAd.getContext(), cshFeedAdvancedAd.getAdConfiguration().getCodeId(), -2, cshFeedAdvancedAd.getChannelResultMap());
                AdClickHelper.saveShowTime(cshFeedAdvancedAd.getContext(), cshFeedAdvancedAd.getAdConfiguration().getCodeId(), System.currentTimeMillis());
                // The items are built with the original channelId, the flow info's ad logo and the
                // configured code id.
                List<CshNativeAdvanced> nativeAdvancedAdItems = NativeAdvancedAdItem.createItems(
                        cshFeedAdvancedAd.getContext(), ads, channelId, flowInfo.getAdLogo(), cshFeedAdvancedAd.getAdConfiguration().getCodeId());
                // Notified with the channelId passed in, not the returned id used in the result
                // map.
                cshFeedAdvancedAd.notifyAdvancedAdLoad(channelId, nativeAdvancedAdItems);
            }

            @Override
            public void onError(int code, String msg) {
                CshLogger.e(tag, "ErrorCode:" + code + "--ErrorMsg:" + msg);
                // Example: channelId 3 with code 45 gives the failure code "345". A code of 0 or
                // below leaves it "".
                cshFeedAdvancedAd.addChannelResult(String.valueOf(channelId), AdClickHelper.buildChannelResult(channelId, code > 0 ? channelId + "" + code : "", 0, "", startTime, 0));
                cshFeedAdvancedAd.notifyFailed(channelId, code, msg);
            }
        });
        cshAdLoader.load();
    }
}
