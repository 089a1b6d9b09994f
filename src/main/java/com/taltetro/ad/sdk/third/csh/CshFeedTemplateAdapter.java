/*
 * Loads feed ads through CshAdLoader and turns each returned AdItem into a template view chosen
 * from the strategy's image config, then hands the views to the loader wrapped as
 * ICshNativeAdView. In onAdLoaded the success result and show time are recorded first, and then
 * the config is checked. Each view forwards render-fail, exposure, click and close events to the
 * loader's template notify methods. The result map is reported once, after all views are built.
 * toNativeAdViews then wraps each template in a CshNativeAdViewWrapper before
 * notifyTemplateAdLoad.
 */
package com.taltetro.ad.sdk.third.csh;

import android.content.Context;
import android.view.View;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.ImageConfig;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.FlowInfo;
import com.taltetro.ad.sdk.listener.AdTemplateListener;
import com.taltetro.ad.sdk.listener.ICshNativeAdView;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.csh.callback.FeedListener;
import com.taltetro.ad.sdk.third.csh.template.TemplateBigImgLandscape;
import com.taltetro.ad.sdk.third.csh.template.TemplateBottomSuspensionTopImgBtmTxt;
import com.taltetro.ad.sdk.third.csh.template.TemplateBottomSuspensionTopTxtBtmImg;
import com.taltetro.ad.sdk.third.csh.template.TemplateBottomTxtSuspension;
import com.taltetro.ad.sdk.third.csh.template.TemplateLeftImgRightTxt;
import com.taltetro.ad.sdk.third.csh.template.TemplateLeftTxtRightImg;
import com.taltetro.ad.sdk.third.csh.template.TemplateMultiThreeImg;
import com.taltetro.ad.sdk.third.csh.template.TemplatePaoMaDeng;
import com.taltetro.ad.sdk.third.csh.template.TemplateTopImgBottomTxt;
import com.taltetro.ad.sdk.third.csh.template.TemplateTopTxtBottomImg;
import com.taltetro.ad.sdk.third.csh.template.TemplateTopTxtSuspension;
import com.taltetro.ad.sdk.third.csh.template.TemplateTwoImgTwoTxt;
import com.taltetro.ad.sdk.third.csh.template.TemplateVideo;
import com.taltetro.ad.sdk.third.csh.view.AdFeedTemplateView;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.CshLogger;

import java.util.ArrayList;
import java.util.List;

public class CshFeedTemplateAdapter implements AdChannel {
    private static final String tag = CshFeedTemplateAdapter.class.getSimpleName();

    @Override
    public void loadAd(final BaseAdLoader loader, final int channelId) {
        try {
            //开始时间
            final long startTime = System.currentTimeMillis();
            // A new loader is created on each loadAd call, bound to this channel and the
            // configured code id.
            CshAdLoader cshAdLoader = new CshAdLoader(loader.getContext(), channelId, loader.getAdConfiguration().getCodeId());
            cshAdLoader.setFeedListener(new FeedListener() {
                @Override
                public void onAdLoaded(List<AdItem> ads, FlowInfo flowInfo) {
                    Context context = loader.getContext();
                    int returnChannelId;
                    // Example: a flowInfo channel id of 12 gives 12, while a null flowInfo or an
                    // id of 0 keeps the channelId argument.
                    if (flowInfo != null && flowInfo.getChannelId() > 0) {
                        returnChannelId = flowInfo.getChannelId();
                    } else {
                        returnChannelId = channelId;
                    }
                    // Added before the config check, so this success entry stays in the result map
                    // even when the 2009 branch below returns.
                    loader.addChannelResult(String.valueOf(returnChannelId), AdClickHelper.buildChannelResult(returnChannelId, "", 1, "", startTime, 0));
                    AdConfiguration adConfiguration = loader.getAdConfiguration();
                    AdClickHelper.saveShowTime(context, adConfiguration.getCodeId(), System.currentTimeMillis());
                    AdShowStrategyInfo adShowStrategyInfo = loader.getAdShowStrategyInfo();
                    // A null strategy and a null image config both fail with 2009 before any view
                    // is built.
                    if (adShowStrategyInfo == null || adShowStrategyInfo.getImageConfig() == null) {
                        CshLogger.e(tag, "ErrorCode:" + 2009 + "--ErrorMsg:模板不匹配");
                        loader.notifyFailed(channelId, 2009, "");
                        return;
                    }
                    ImageConfig imageConfig = adShowStrategyInfo.getImageConfig();

                    List<AdFeedTemplateView> list = new ArrayList<>();
                    // For a null or empty ads list no views are built, but the results are still
                    // reported and the loader receives an empty list.
                    if (!CollectionUtils.isEmpty(ads)) {
                        for (AdItem ad : ads) {
                            // Copies the flow info's logo and text onto each AdItem, changing the
                            // items in the delivered list, so the template views built from them
                            // carry both.
                            ad.setAdLogo(flowInfo.getAdLogo());
                            ad.setAdText(flowInfo.getAdText());

                            AdFeedTemplateView templateView = null;
                            // The image URL field of the config is passed to the templates
                            // unchanged as the ratio. Unlike the carousel, there is no default
                            // here.
                            String ratio = imageConfig.getImageUrl();
                            // The style stays 0 unless the image height is 6. For example, height
                            // 6 with width 3 gives style 3 and TemplateLeftImgRightTxt. Height 5
                            // with width 3 keeps 0 and falls to the default
                            // TemplateTopImgBottomTxt.
                            int templateStyle = 0;
                            if (imageConfig.getImageHeight() == 6) {
                                templateStyle = imageConfig.getImageWidth();
                            }
                            // Styles 1 to 11, 19 and 54 each map to their own template. Every
                            // other value, including 0, uses TemplateTopImgBottomTxt, so
                            // templateView is never null when the listener is set.
                            if (templateStyle == 1) {
                                templateView = new TemplateTopImgBottomTxt(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 2) {
                                templateView = new TemplateTopTxtBottomImg(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 3) {
                                templateView = new TemplateLeftImgRightTxt(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 4) {
                                templateView = new TemplateLeftTxtRightImg(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 5) {
                                templateView = new TemplateBottomTxtSuspension(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 6) {
                                templateView = new TemplateBigImgLandscape(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 7) {
                                templateView = new TemplateMultiThreeImg(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 8) {
                                templateView = new TemplateTwoImgTwoTxt(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 9) {
                                templateView = new TemplateBottomSuspensionTopImgBtmTxt(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 10) {
                                templateView = new TemplateBottomSuspensionTopTxtBtmImg(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 11) {
                                templateView = new TemplateTopTxtSuspension(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 19) {
                                templateView = new TemplateVideo(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else if (templateStyle == 54) {
                                templateView = new TemplatePaoMaDeng(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            } else {
                                templateView = new TemplateTopImgBottomTxt(context, ad, ratio, adConfiguration, channelId, loader.getAdShowStrategyInfo());
                            }

                            // Each view gets its own listener and passes itself along, so the
                            // loader can tell which template raised the event.
                            templateView.setListener(new AdTemplateListener() {
                                @Override
                                public void onRenderFail(View view, int i, String s) {
                                    // The render failure is forwarded with its code and message
                                    // unchanged and without the channel id.
                                    loader.notifyTemplateRenderFail(view, i, s);
                                }

                                @Override
                                public void onExposure(View view) {
                                    loader.notifyTemplateAdExposure(view, channelId, "");

                                }

                                @Override
                                public void onClick(View view) {
                                    loader.notifyTemplateAdClicked(view, channelId, "");
                                }

                                @Override
                                public void onClose(View view) {
                                    loader.notifyTemplateAdClosed(view);
                                }
                            });
                            // The list keeps the same order as the ads list.
                            list.add(templateView);
                        }
                    }
                    // Reported once per load, after every view has been built, with the entry
                    // added earlier keyed by the returned channel id.
                    AdClickHelper.reportChannelResults(context, loader.getAdConfiguration().getCodeId(), -2,
                            loader.getChannelResultMap());
                    loader.notifyTemplateAdLoad(toNativeAdViews(list));
                }

                @Override
                public void onError(int code, String msg) {
                    CshLogger.e(tag, "ErrorCode:" + code + "--ErrorMsg:" + msg);
                    // Example: channelId 3 with code 45 gives the failure code "345". A code of 0
                    // or below leaves it "".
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
     * 转换
     */
    public List<ICshNativeAdView> toNativeAdViews(List<AdFeedTemplateView> list) {
        // Always returns a new list. It is empty for null or empty input; otherwise each template
        // is wrapped one to one, in the same order.
        List<ICshNativeAdView> views = new ArrayList<>();

        if (list == null || list.isEmpty()) {
            return views;
        }

        for (AdFeedTemplateView template : list) {
            // Each wrapper holds the template view, so rendering and destroying through the
            // returned interface act on that view.
            CshNativeAdViewWrapper cshNatieAdWrapper = new CshNativeAdViewWrapper();
            cshNatieAdWrapper.setView(template);
            views.add(cshNatieAdWrapper);
        }

        return views;
    }

    /**
     * Empty: the adapter keeps no reference to the CshAdLoader or the template views it creates.
     */
    @Override
    public void destroy() {

    }
}
