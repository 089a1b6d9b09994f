/*
 * Loads native feed ads from the channel SDK for a BaseAdLoader and hands them back wrapped.
 * loadAd checks the context and configuration, then maps the caller's code id to a channel code id
 * and a channel app id. It takes these from a cached AppResponse when both are present, and
 * otherwise requests them over the network and caches the raw response. loadFeedAd sizes the
 * request from the configuration and the display strategy, issues it through TTAdNative, records a
 * channel result for each outcome and delivers the ads to the loader. When a ratio entry matches
 * the request id, delivery waits for a bid report built by buildAdsJson and getFirstImageUrl.
 */
package com.taltetro.ad.sdk.toutiao;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.APICallback;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.app.AppInfo;
import com.taltetro.ad.sdk.http.bean.app.AppResponse;
import com.taltetro.ad.sdk.http.bean.bid.BidResponse;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.util.CshLogger;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.json.JsonArrays;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 穿山甲Feed信息流广告Adapter
 */
public class FeedAdapter implements AdChannel {

    private final static String TAG = FeedAdapter.class.getSimpleName();
    /**
     * Number of ads to request, computed by loadFeedAd and read again inside the asynchronous
     * callbacks to limit how many ads are wrapped; a later loadFeedAd call on the same instance
     * overwrites it.
     */
    private int adCount;
    /**
     * Set when a feed ratio entry names the current requestId; onFeedAdLoad uses it to decide
     * whether delivery waits for the bid report.
     */
    private boolean ratioMatched = false;

    @Override
    public void loadAd(final BaseAdLoader loader, final int requestId) {
        // Each precondition failure reports its own code through notifyFailed and returns, so no
        // channel request is made.
        if (loader.getContext() == null) {
            loader.notifyFailed(requestId, 2003, "\u4e0a\u4e0b\u6587\u4e3a\u7a7a");
            return;
        }

        if (!(loader.getContext() instanceof Activity)) {
            loader.notifyFailed(requestId, 2001, "\u53ea\u652f\u6301 Activity \u5bbf\u4e3b");
            return;
        }

        if (loader.getAdConfiguration() == null) {
            loader.notifyFailed(requestId, 2005, "AdConfiguration\u914d\u7f6e\u4e3a\u7a7a");
            return;
        }

        // The cached mapping is used only when both the channel code id and the channel app id are
        // non-empty; anything less falls through to a network request.
        AppResponse appResponse = AdClickHelper.getCachedAppResponse(loader.getContext(), requestId, loader.getAdConfiguration().getCodeId());
        //使用缓存数据
        if (appResponse != null
                && appResponse.getAppInfo() != null
                && !TextUtils.isEmpty(appResponse.getAppInfo().getChannelCodeId())
                && !TextUtils.isEmpty(appResponse.getAppInfo().getChannelAppId())) {
            AppInfo appInfo = appResponse.getAppInfo();
            loadFeedAd(loader, requestId, appInfo.getChannelCodeId(), appInfo.getChannelAppId(), loader.getAdConfiguration().getCodeId(), appInfo);

        } else {

            // Network path: the mapping is handled in onResponse because that callback also
            // receives the raw text needed for caching.
            AdClickHelper.requestAppResponse(loader.getContext(), requestId, loader.getAdConfiguration().getCodeId(), new APICallback<AppResponse>() {
                @Override
                public void onResponse(String origResp, AppResponse appResponse) {
                    super.onResponse(origResp, appResponse);
                    AppInfo appInfo = appResponse.getAppInfo();
                    // Same non-empty check as the cache path; on success the raw response is
                    // cached under the code id concatenated with the request id, e.g. code "abc"
                    // and request 7 give the key "abc7".
                    if (appInfo != null
                            && !TextUtils.isEmpty(appInfo.getChannelCodeId())
                            && !TextUtils.isEmpty(appInfo.getChannelAppId())) {
                        //缓存App数据
                        AdClickHelper.cacheAppResponse(loader.getContext(), loader.getAdConfiguration().getCodeId() + requestId, origResp);

                        loadFeedAd(loader, requestId, appInfo.getChannelCodeId(), appInfo.getChannelAppId(), loader.getAdConfiguration().getCodeId(), appInfo);

                    } else {
                        //没有查找到
                        loader.notifyFailed(requestId, 2002, "codeId \u6620\u5c04\u5931\u8d25");
                    }
                }

                // Left empty because onResponse already handles the parsed result.
                @Override
                public void onSuccess(AppResponse appResponse) {
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Network failures pass the server's code and message to the loader unchanged.
                    loader.notifyFailed(requestId, code, msg);
                }
            });
        }

    }

    /**
     * 信息流广告加载
     */
    private void loadFeedAd(final BaseAdLoader loader, final int requestId, final String channelCodeId, final String channelAppId, final String code, final AppInfo appInfo) {
        // Anything thrown while the request is built or issued is reported as a failure with code
        // 0; the SDK callbacks run later and are outside this try.
        try{
            // Zero means not configured; the AdSlot then falls back to 690 by 388.
            int mWidth = 0, mHeight = 0;
            //请求时间
            long reqTime = System.currentTimeMillis();
            AdConfiguration config = loader.getAdConfiguration();

            // 信息流广告请求数量，限制在1到3之间
            adCount = Math.min(loader.getAdConfiguration().getAdCount(), 3);
            // Clamps the configured count to the range 1 to 3, e.g. 0 becomes 1 and 5 becomes 3.
            adCount = Math.max(adCount, 1);

            AdShowStrategyInfo strategyInfo = loader.getAdShowStrategyInfo();
            if (strategyInfo != null) {
                mWidth = strategyInfo.getImageWidth();
                mHeight = strategyInfo.getImageHeight();
            }

            // 比例配置格式为 "渠道请求id:倍数"
            if (strategyInfo != null && !CollectionUtils.isEmpty(strategyInfo.getFeedRatios())) {
                // Entries take the form "requestId:multiplier", and only the first entry whose id
                // matches is applied.
                List<String> ratioArr = strategyInfo.getFeedRatios();
                for (int index = 0; index < ratioArr.size(); index++) {
                    String ratioItem = ratioArr.get(index);
                    if (!TextUtils.isEmpty(ratioItem)) {
                        String[] items = ratioItem.split(":");
                        // The request id is compared as a decimal string. An entry without ':'
                        // makes items[1] throw, and a non-numeric multiplier throws too; both end
                        // in the catch below.
                        if (TextUtils.equals(items[0], String.valueOf(requestId))) {
                            ratioMatched = true;
                            // Example: count 2 with entry "7:1.5" for request 7 gives (int) 3.0 =
                            // 3. A multiplier of 0.4 gives (int) 0.8 = 0, since this line applies
                            // only the upper limit.
                            adCount = Math.min((int) (adCount * Float.parseFloat(items[1])), 3);
                            break;
                        }
                    }
                }
            } else {
                // Without any ratios, delivery never waits for the bid report.
                ratioMatched = false;
            }

            // The manager is obtained with channelCodeId, while the slot below receives
            // channelAppId as its code id.
            TTAdManager adManager = TTSdkInitializer.getAdManager(loader.getContext(), channelCodeId, config);
            //创建TTAdNative对象，用于调用广告请求接口
            TTAdNative mTTAdNative = adManager.createAdNative(loader.getContext().getApplicationContext());
            //创建广告请求参数AdSlot,注意广告参数中的setSupportDeepLink
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(channelAppId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize((mWidth <= 0 ? 690 : mWidth), (mHeight <= 0 ? 388 : mHeight))
                    .setAdCount(adCount)
                    .build();

            final long finalReqTime = reqTime;
            //请求广告，对请求回调的广告作渲染处理
            mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    // Records a failed channel result with the id "requestId_code" when the code
                    // is positive and "-1" otherwise (request 7 with code 40001 gives "7_40001"),
                    // then reports the failure.
                    CshLogger.e(TAG, "ErrorCode:" + i + "--ErrorMsg:" + s);

                    //缓存渠道返回结果
                    loader.addChannelResult(String.valueOf(requestId), AdClickHelper.buildChannelResult(requestId, i > 0 ? requestId + "_" + i : "-1", 0, channelAppId, finalReqTime, 0));

                    loader.notifyFailed(requestId, i, s);

                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ad) {
                    //缓存渠道返回结果
                    loader.addChannelResult(String.valueOf(requestId), AdClickHelper.buildChannelResult(requestId, "1", 1, channelAppId, finalReqTime, 0));
                    // In the matched path the ads are held until reportFeedAds answers. The bid
                    // data's ad list is then passed to wrapAds, or null when there is no bid data
                    // or the report fails. In both outcomes the channel results are reported with
                    // -2 after delivery.
                    if (ratioMatched) {
                        AdClickHelper.reportFeedAds(loader.getContext(), code, requestId, channelAppId, buildAdsJson(ad), new APICallback<BidResponse>() {
                            @Override
                            public void onSuccess(BidResponse bidResponse) {
                                if (bidResponse != null && bidResponse.getBidData() != null) {
                                    // adCount is read when the bid response arrives, so it
                                    // reflects the field's value at that moment.
                                    loader.notifyFeedAdvancedLoad(requestId, channelAppId, TTFeedAdWrapper.wrapAds(loader.getContext(), ad, bidResponse.getBidData().getAdList(), adCount));
                                } else {
                                    loader.notifyFeedAdvancedLoad(requestId, channelAppId, TTFeedAdWrapper.wrapAds(loader.getContext(), ad, null, adCount));
                                }

                                //广告加载完毕
                                AdClickHelper.reportChannelResults(loader.getContext(), code, -2, loader.getChannelResultMap());
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                // A failed bid report still delivers the ads, only without bid
                                // data.
                                loader.notifyFeedAdvancedLoad(requestId, channelAppId, TTFeedAdWrapper.wrapAds(loader.getContext(), ad, null, adCount));

                                //广告加载完毕
                                AdClickHelper.reportChannelResults(loader.getContext(), code, -2, loader.getChannelResultMap());
                            }
                        });

                    } else {
                        // Unmatched path: the ads are delivered and the channel results reported
                        // first, and the bid report is then sent with its outcome ignored.
                        loader.notifyFeedAdvancedLoad(requestId, channelAppId, TTFeedAdWrapper.wrapAds(loader.getContext(), ad, null, adCount));

                        //广告加载完毕
                        AdClickHelper.reportChannelResults(loader.getContext(), code, -2, loader.getChannelResultMap());

                        AdClickHelper.reportFeedAds(loader.getContext(), code, requestId, channelAppId, buildAdsJson(ad), new APICallback<BidResponse>() {
                            @Override
                            public void onSuccess(BidResponse bidResponse) {
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                            }
                        });
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            loader.notifyFailed(requestId, 0, e.getMessage());
            CshLogger.e(TAG, "Error--e.getMessage():" + e.getMessage() + "--e.getClass().getSimpleName():" + e.getClass().getSimpleName());
        } catch (Error e) {
            e.printStackTrace();
            // Errors are caught as well, and the class name is appended to the message passed to
            // the loader.
            loader.notifyFailed(requestId, 0, e.getMessage() + ":" + e.getClass().getSimpleName());
            CshLogger.e(TAG, "Error--e.getMessage():" + e.getMessage() + "--e.getClass().getSimpleName():" + e.getClass().getSimpleName());
        }
    }

    /**
     * 信息流数据上传时数据组装
     */
    private JSONArray buildAdsJson(List<TTFeedAd> ads) {
        // A null or empty list yields an empty array.
        JSONArray adsOut = new JSONArray();
        if (!CollectionUtils.isEmpty(ads)) {
            // If an item throws, the objects added before it stay in the returned array.
            try {
                for (int index = 0; index < ads.size(); index++) {
                    TTFeedAd adItem = ads.get(index);
                    JSONObject out = new JSONObject();
                    // adid is the ad's position in the list, e.g. "0" for the first ad.
                    JsonArrays.put(out, "adid", String.valueOf(index));
                    JsonArrays.put(out, "title", adItem.getTitle());
                    JsonArrays.put(out, "desc", adItem.getDescription());
                    JsonArrays.put(out, "imgurl", getFirstImageUrl(adItem));
                    // An ad without an icon contributes an empty icon URL.
                    JsonArrays.put(out, "iconurl", adItem.getIcon() == null ? "" : adItem.getIcon().getImageUrl());
                    adsOut.put(out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adsOut;
    }

    /**
     * 从信息流广告中取第一张图片的地址
     */
    private String getFirstImageUrl(TTFeedAd adItem) {
        String imgUrl = "";
        try {
            // Any exception or error while reading the images yields an empty string instead of
            // propagating.
            List<TTImage> images = adItem.getImageList();
            imgUrl = (CollectionUtils.isEmpty(images) ? "" : images.get(0).getImageUrl());
        } catch (Exception e) {
            imgUrl = "";
            e.printStackTrace();
        } catch (Error e) {
            imgUrl = "";
            e.printStackTrace();
        }
        return imgUrl;
    }

    /**
     * No-op: the adapter releases nothing here.
     */
    @Override
    public void destroy() {
    }

}
