/*
 * Loads template ads from the openadsdk for one channel and hands them to a BaseAdLoader. loadAd
 * first maps this SDK's code id to the channel's own ids, taking them from AdClickHelper's cached
 * response or requesting them and storing the raw reply, then calls loadTemplateAd. That method
 * initialises the library through TTSdkInitializer, requests between one and three ads, records a
 * channel result for success or error, and wraps each ad in a TTExpressAdView. Listeners for
 * clicks, exposure, render results, dislike and downloads are attached through a RenderCallback,
 * so they are set only when the caller renders a view.
 */
package com.taltetro.ad.sdk.toutiao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.APICallback;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.app.AppInfo;
import com.taltetro.ad.sdk.http.bean.app.AppResponse;
import com.taltetro.ad.sdk.listener.ICshNativeAdView;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.util.CshLogger;
import com.taltetro.ad.sdk.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class TTNativeExpressLoader implements AdChannel {
    private static final String TAG = TTNativeExpressLoader.class.getSimpleName();
    private boolean downloadStarted = false;
    @Override
    public void loadAd(final BaseAdLoader target, final int channel) {
        // The host must be an Activity because the dislike setup later casts target.getContext()
        // to Activity. Any other context fails here with code 2001 before any request is made.
        if (!(target.getContext() instanceof Activity)) {
            target.notifyFailed(channel, 2001, "只支持 Activity 宿主");
            return;
        }

        AppResponse appResponse = AdClickHelper.getCachedAppResponse(target.getContext(), channel, target.getAdConfiguration().getCodeId());
        // The cached mapping is used only when both channel ids are non-empty; otherwise a fresh
        // request is made, even if something was cached.
        if (appResponse != null&&appResponse.getAppInfo()!=null&& !TextUtils.isEmpty(appResponse.getAppInfo().getChannelCodeId()) &&
                !TextUtils.isEmpty(appResponse.getAppInfo().getChannelAppId())) {
            loadTemplateAd(target, channel, appResponse.getAppInfo().getChannelCodeId(), appResponse.getAppInfo().getChannelAppId(),
                    target.getAdConfiguration().getCodeId(), appResponse.getAppInfo());
        } else {
            AdClickHelper.requestAppResponse(target.getContext(), channel, target.getAdConfiguration().getCodeId(), new APICallback<AppResponse>() {
                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    target.notifyFailed(channel , statusCode, errorMessage);
                }

                @Override
                public void onResponse(String rawData, AppResponse data) {
                    // The mapping is handled in onResponse, which also has the raw text needed for
                    // caching; onSuccess is left empty.
                    super.onResponse(rawData, data);

                    final AppInfo appInfo = data.getAppInfo();
                    // A reply without both channel ids fails with code 2002 and is not cached.
                    if (appInfo == null || TextUtils.isEmpty(appInfo.getChannelCodeId()) ||
                            TextUtils.isEmpty(appInfo.getChannelAppId())) {
                        target.notifyFailed(channel, 2002, "codeId 映射失败");
                        return;
                    }

                    // The raw reply is stored only after passing the check above, under the code
                    // id joined with the channel number as a string, so code id "abc" on channel 5
                    // gives "abc5".
                    AdClickHelper.cacheAppResponse(target.getContext(),target.getAdConfiguration().getCodeId()+channel,rawData);

                    loadTemplateAd(target, channel, appInfo.getChannelCodeId(), appInfo.getChannelAppId(),
                            target.getAdConfiguration().getCodeId(), appInfo);
                }

                @Override
                public void onSuccess(AppResponse appResponse) {

                }
            });
        }
    }

    private void loadTemplateAd(final BaseAdLoader target, final int channel, String channelAppId,
                                final String channelCodeId, final String adCodeId, AppInfo appInfo) {
        try {
            final Context context = target.getContext();

            // Start time passed to both channel result records below, taken before the library is
            // initialised.
            final long start = System.currentTimeMillis();
            final AdConfiguration configuration = target.getAdConfiguration();
            // The requested count is clamped to the range 1 to 3: a configured 0 becomes 1, 2
            // stays 2, and 5 becomes 3.
            int adCount = Math.max(1, Math.min(configuration.getAdCount(), 3));
            TTAdNative adNative = TTSdkInitializer.getAdManager(context, channelAppId, configuration)
                    .createAdNative(context);
            // The accepted width is the template width converted from px to dp, and the height is
            // passed as 0.
            AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                    .setCodeId(channelCodeId)
                    .setSupportDeepLink(true)
                    .setAdCount(adCount)
                    .setExpressViewAcceptedSize(
                            DensityUtil.px2dp(context, configuration.getTemplateWidth()), 0.0F);

            adNative.loadNativeExpressAd(adSlotBuilder.build(), new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    CshLogger.e(TAG, "ErrorCode:" + code + "--ErrorMsg:" + message);
                    // The result code is the channel and error code joined by an underscore, so
                    // channel 5 with code 40004 gives "5_40004"; a code of 0 or below gives "-1".
                    // The result is recorded before the failure is reported.
                    target.addChannelResult(String.valueOf(channel),
                            AdClickHelper.buildChannelResult(channel, code>0 ? channel + "_" + code : "-1", 0, channelCodeId, start, 0));
                    target.notifyFailed(channel, code, message);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    // Success is recorded with code "1" before the views are built and delivered.
                    target.addChannelResult(String.valueOf(channel), AdClickHelper.buildChannelResult(channel, "1" , 1, channelCodeId, start, 0));
                    List<ICshNativeAdView> adViews = createTemplateViews(context, ads,new RenderCallback() {
                        @Override
                        public void onPreRender(final TTNativeExpressAd ad) {
                            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int i) {
                                    target.notifyTemplateAdClicked(view, channel, channelCodeId);
                                }

                                @Override
                                public void onAdShow(View view, int i) {
                                    target.notifyTemplateAdExposure(view, channel, channelCodeId);
                                    AdClickHelper.reportEvent(context, channel, adCodeId, channelCodeId, "onAdShow");
                                }

                                @Override
                                public void onRenderFail(View view, String msg, int code) {
                                    CshLogger.e(TAG, "onRenderFail:ErrorCode:" + code + "--ErrorMsg:" + msg);
                                    target.notifyTemplateRenderFail(view, code, msg);
                                }

                                @Override
                                public void onRenderSuccess(View view, float width, float height) {
                                    CshLogger.e(TAG, "onRenderSuccess:");
                                    AdClickHelper.reportEvent(context, channel, adCodeId, channelCodeId, "onRenderSuccess");
                                }
                            });
                            // Only choosing a dislike reason closes the ad, passing its express
                            // view; showing, cancelling or refusing the dislike dialog does
                            // nothing.
                            ad.setDislikeCallback((Activity) target.getContext(), new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onSelected(int position, String msg) {
                                    target.notifyTemplateAdClosed(ad.getExpressAdView());
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onRefuse() {

                                }
                            });

                            if (ad.getInteractionType() == 4) {
                                ad.setDownloadListener(new TTAppDownloadListener() {
                                    @Override
                                    public void onIdle() {

                                    }

                                    @Override
                                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                                        if (!downloadStarted) {
                                            downloadStarted = true;

                                        }
                                    }

                                    @Override
                                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                    }

                                    @Override
                                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                    }

                                    @Override
                                    public void onInstalled(String fileName, String appName) {

                                    }

                                    @Override
                                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                                    }
                                });
                            }
                        }
                    });

                    // The views are delivered unrendered, and the caller must call render on each
                    // one to attach the listeners above. Channel results are reported after
                    // delivery.
                    target.notifyTemplateAdLoad(adViews);

                    AdClickHelper.reportChannelResults(context, adCodeId, -2, target.getChannelResultMap());
                }
            });
        } catch (Exception e) {
            // Failures thrown while setting up the request are reported with code 0.
            e.printStackTrace();
            target.notifyFailed(channel, 0, e.getMessage() );
        } catch (Error e) {
            // Errors are caught too, so a linkage failure in the library reports a failure instead
            // of crashing. The class name is appended because the message alone may be null.
            e.printStackTrace();
            target.notifyFailed(channel, 0, e.getMessage() + ":" + e.getClass().getSimpleName());
            CshLogger.e(TAG,"Error--e.getMessage():"+e.getMessage()+"--e.getClass().getSimpleName():"+e.getClass().getSimpleName());
        }
    }

    @Override
    public void destroy() {

    }

    public List<ICshNativeAdView> createTemplateViews(Context context, List<TTNativeExpressAd> ads,
                                                      RenderCallback renderCallback) {
        // An empty list, not null, is returned when there are no ads. Otherwise each ad gets its
        // own view, in order, and all views share the one callback.
        List<ICshNativeAdView> templateViews = new ArrayList<>();
        if (ads == null || ads.isEmpty()) {
            return templateViews;
        }

        for (TTNativeExpressAd ad : ads) {
            TTExpressAdView view = new TTExpressAdView();
            view.setRenderCallback(renderCallback);
            view.bindAd(context, ad);
            templateViews.add(view);
        }
        return templateViews;
    }
}
