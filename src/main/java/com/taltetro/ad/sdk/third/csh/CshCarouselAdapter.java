/*
 * Loads ads through CshAdLoader for one channel and, when the strategy's image config selects the
 * carousel layout, shows all of them in a single AdLunBoView inside the loader's container. The
 * FeedListener callbacks drive the flow. onAdLoaded saves the show time, clears the container,
 * checks the image config, builds and attaches the view, then records and reports a success
 * result. onError records a failure result and notifies the loader. Exposure and click events from
 * the view are forwarded to the loader as shown and click notifications.
 */
package com.taltetro.ad.sdk.third.csh;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.ImageConfig;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.FlowInfo;
import com.taltetro.ad.sdk.listener.AdTemplateListener;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.csh.callback.FeedListener;
import com.taltetro.ad.sdk.third.csh.view.AdLunBoView;
import com.taltetro.ad.sdk.util.CshLogger;

import java.util.List;

public class CshCarouselAdapter implements AdChannel {
    private static final String tag = CshCarouselAdapter.class.getSimpleName();
    /**
     * Ratio string handed to AdLunBoView. It is overwritten on every carousel load from the image
     * config's image URL field.
     */
    private String templateRatio;
    @Override
    public void loadAd(final BaseAdLoader loader, final int channelId) {
        try {
            //开始时间
            final long startTime = System.currentTimeMillis();
            CshAdLoader cshAdLoader = new CshAdLoader(loader.getContext(), channelId, loader.getAdConfiguration().getCodeId());
            cshAdLoader.setFeedListener(new FeedListener() {
                @Override
                public void onAdLoaded(List<AdItem> ads, FlowInfo flowInfo) {
                    // Saved before the config check, so the show time is stored even when the load
                    // then fails with 2009.
                    AdClickHelper.saveShowTime(loader.getContext(), loader.getAdConfiguration().getCodeId(), System.currentTimeMillis());
                    ViewGroup adContainer = loader.getAdContainer();
                    // Clears earlier content before any check runs, so a 2009 failure below leaves
                    // the container empty.
                    adContainer.removeAllViews();

                    AdShowStrategyInfo adShowStrategyInfo = loader.getAdShowStrategyInfo();
                    // A null strategy and a null image config both end in the same 2009 failure.
                    if (adShowStrategyInfo == null || adShowStrategyInfo.getImageConfig() == null) {
                        CshLogger.e(tag, "ErrorCode:" + 2009 + "--ErrorMsg:模板不匹配");
                        loader.notifyFailed(channelId, 2009, "");
                        return;
                    }
                    ImageConfig imageConfig = adShowStrategyInfo.getImageConfig();

                    // Only an image height of 7 selects the carousel. Any other value takes the
                    // else branch and fails with 2009, the same code used for a missing config.
                    if (imageConfig.getImageHeight() == 7) {
                        templateRatio = imageConfig.getImageUrl();
                        // An empty or null ratio falls back to "3:2", because TextUtils.isEmpty
                        // treats both cases the same.
                        AdLunBoView adLunBoView = new AdLunBoView(loader.getContext(), ads, TextUtils.isEmpty(templateRatio) ? "3:2" : templateRatio, flowInfo, loader.getAdConfiguration(), channelId);
                        adLunBoView.setListener(new AdTemplateListener() {
                            // Render failure and close are ignored here; only exposure and click
                            // reach the loader.
                            @Override
                            public void onRenderFail(View view, int i, String s) {
                            }

                            @Override
                            public void onExposure(View view) {
                                loader.notifyAdShown(channelId, "");
                            }

                            @Override
                            public void onClick(View view) {
                                loader.notifyAdClick(channelId, "");
                            }

                            @Override
                            public void onClose(View view) {
                            }
                        });
                        adContainer.addView(adLunBoView);

                        int returnChannelId;
                        // Prefers the channel id reported by the flow info. For example, a
                        // flowInfo id of 12 gives 12, while a null flowInfo or an id of 0 keeps
                        // the channelId argument.
                        if (flowInfo != null && flowInfo.getChannelId() > 0) {
                            returnChannelId = flowInfo.getChannelId();
                        } else {
                            returnChannelId = channelId;
                        }

                        // The success entry (status 1) is keyed by the returned id as a string.
                        // The loader's whole result map is then reported under the code id with
                        // -2.
                        loader.addChannelResult(String.valueOf(returnChannelId), AdClickHelper.buildChannelResult(returnChannelId, "", 1, "", startTime, 0));
                        AdClickHelper.reportChannelResults(loader.getContext(), loader.getAdConfiguration().getCodeId(), -2, loader.getChannelResultMap());
                    } else {
                        CshLogger.e(tag, "ErrorCode:" + 2009 + "--ErrorMsg:模板不匹配");
                        loader.notifyFailed(channelId, 2009, "");
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    CshLogger.e(tag, "ErrorCode:" + code + "--ErrorMsg:" + msg);
                    // The failure code joins the channel and error codes as text: channelId 3 with
                    // code 45 gives "345". A code of 0 or below gives "".
                    loader.addChannelResult(String.valueOf(channelId), AdClickHelper.buildChannelResult(channelId, code > 0 ? channelId + "" + code : "", 0, "", startTime, 0));
                    loader.notifyFailed(channelId, code, msg);
                }
            });
            cshAdLoader.load();
        } catch (Exception e) {
            e.printStackTrace();
            // An exception thrown while setting up the load is reported as code 0 with the
            // exception message.
            loader.notifyFailed(channelId, 0, e.getMessage());
        }
    }

    /**
     * Empty: the adapter keeps no reference to the CshAdLoader or the view it creates.
     */
    @Override
    public void destroy() {

    }
}
