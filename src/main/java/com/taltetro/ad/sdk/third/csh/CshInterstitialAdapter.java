/*
 * Shows an interstitial through a PopupDialog, built with the channel, code id and show strategy,
 * and maps the dialog's ActionCallback events onto loader notifications. The dialog is created and
 * shown at once. onAdLoaded records and reports a success result, notifies shown and saves the
 * show time, while onError records a failure result and notifies failure. onComplete dismisses the
 * dialog if it is still showing and notifies the loader that the interstitial closed.
 */
package com.taltetro.ad.sdk.third.csh;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.csh.callback.ActionCallback;
import com.taltetro.ad.sdk.third.csh.view.PopupDialog;
import com.taltetro.ad.sdk.util.CshLogger;

public class CshInterstitialAdapter implements AdChannel{
    private static final String tag = CshInterstitialAdapter.class.getSimpleName();

    @Override
    public void loadAd(final BaseAdLoader loader, final int channelId) {
        //开始时间
        final long startTime = System.currentTimeMillis();
        final PopupDialog dialog = new PopupDialog(loader.getContext(), channelId,
                loader.getAdConfiguration().getCodeId(), loader.getAdShowStrategyInfo());
        dialog.setAdListener(new ActionCallback() {

            @Override
            public void onError(int code, String msg) {
                CshLogger.e(tag, "ErrorCode:" + code + "--ErrorMsg:" + msg);
                // Example: channelId 3 with code 45 gives the failure code "345". A code of 0 or
                // below leaves it "".
                loader.addChannelResult(String.valueOf(channelId), AdClickHelper.buildChannelResult(channelId, code > 0 ? channelId + "" + code : "", 0, "", startTime, 0));
                loader.notifyFailed(channelId, code, msg);
            }

            @Override
            public void onAdLoaded(AdItem item) {
                int returnChannelId;
                // Uses the loaded item's channel id when it is positive. A null item or an id of 0
                // keeps the channelId argument.
                if (item != null && item.getChannelId() > 0) {
                    returnChannelId = item.getChannelId();
                } else {
                    returnChannelId = channelId;
                }

                loader.addChannelResult(String.valueOf(returnChannelId), AdClickHelper.buildChannelResult(returnChannelId, "", 1, "", startTime, 0));
                AdClickHelper.reportChannelResults(loader.getContext(), loader.getAdConfiguration().getCodeId(), -2, loader.getChannelResultMap());
                // Notifications use the original channelId, while the result entry above is keyed
                // by the returned id.
                loader.notifyAdShown(channelId, "");
                AdClickHelper.saveShowTime(loader.getContext(), loader.getAdConfiguration().getCodeId(), System.currentTimeMillis());
            }

            @Override
            public void onShow() {
                loader.notifyAdClick(channelId, "");
            }

            @Override
            public void onClose() {
                loader.notifyInterstitalAdReady();
            }

            @Override
            public void onComplete() {
                // Guarded so that dismiss runs only while the dialog is still on screen.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                loader.notifyInterstitalAdClosed();
            }
        });
        dialog.show();
    }

    /**
     * Empty: the dialog is referenced only from the callbacks created in loadAd.
     */
    @Override
    public void destroy() {

    }
}
