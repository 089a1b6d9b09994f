/*
 * Loads one banner ad from the com.qq.e SDK into the loader's container and reports its lifecycle
 * back through BaseAdLoader. loadAd needs an Activity and gets the channel ids from a cached app
 * response or, failing that, from a network request whose raw body is cached on success; both
 * paths end in loadBanner. loadBanner destroys the previous banner, clears the container except
 * the inner view, adds a new UnifiedBannerView and starts its request. After exposure, a strategy
 * config may schedule loader.loadAd again, so refreshInterval, swipeEnabled and refreshEnabled
 * persist across loads of one instance, and refreshEnabled also acts as the switch that cancels a
 * pending refresh.
 */
package com.taltetro.ad.sdk.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.http.APICallback;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.StrategyConfig;
import com.taltetro.ad.sdk.http.bean.app.AppInfo;
import com.taltetro.ad.sdk.http.bean.app.AppResponse;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.util.ActivityUtils;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.CshLogger;
import com.taltetro.ad.sdk.util.UIThread;
import com.taltetro.ad.sdk.view.CshAdInnerView;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通Banner广告加载
 */
public class BannerAdLoader implements AdChannel {
    private static final String TAG = BannerAdLoader.class.getSimpleName();
    /**
     * The banner currently in the container; loadBanner destroys it and then replaces it, and
     * destroy reads it.
     */
    private UnifiedBannerView bannerView;
    /**
     * 广告刷新间隔 单位：秒
     */
    private int refreshInterval;
    /**
     * 是否支持滑动
     */
    private boolean swipeEnabled = false;
    // 是否允许自动刷新
    private boolean refreshEnabled = false;


    @Override
    public void loadAd(BaseAdLoader loader, int requestId) {
        // 上下文必须是activity
        Context context = loader.getContext();
        // A non-Activity context fails at once with 2001, because UnifiedBannerView is created
        // from an Activity.
        if (!(context instanceof Activity)) {
            loader.notifyFailed(requestId, 2001, "");
        } else {
            Activity activity = (Activity) context;
            // If the activity is finishing, the method returns without calling the loader, so no
            // success or failure callback fires.
            if (!ActivityUtils.isFinishing(activity)) {
                // 获取缓存内容，如果没获取到进行接口请求内容进行广告加载，获取到执行本地广告展示不请求
                AppResponse appResponse = AdClickHelper.getCachedAppResponse(loader.getContext(), requestId, loader.getAdConfiguration().getCodeId());
                // The cache is used only when both channel ids are non-empty; a cached entry
                // missing either id falls through to a fresh network request.
                if (appResponse != null && appResponse.getAppInfo() != null && !TextUtils.isEmpty(appResponse.getAppInfo().getChannelCodeId()) && !TextUtils.isEmpty(appResponse.getAppInfo().getChannelAppId())) {
                    loadBanner(activity, loader, requestId, appResponse.getAppInfo().getChannelCodeId(), appResponse.getAppInfo().getChannelAppId(), loader.getAdConfiguration().getCodeId(), appResponse.getAppInfo());
                } else {
                    AdClickHelper.requestAppResponse(activity, requestId, loader.getAdConfiguration().getCodeId(), new APICallback<AppResponse>() {
                        @Override
                        public void onResponse(String string, AppResponse o) {
                            super.onResponse(string, o);
                            AppInfo appInfo = o.getAppInfo();
                            if (appInfo != null && !TextUtils.isEmpty(appInfo.getChannelCodeId()) && !TextUtils.isEmpty(appInfo.getChannelAppId())) {
                                // The cache key is codeId joined with requestId as strings, e.g.
                                // codeId "a1" and requestId 7 give "a17". Only responses that
                                // carry both ids are cached, so an incomplete response is
                                // requested again on the next load.
                                AdClickHelper.cacheAppResponse(loader.getContext(), loader.getAdConfiguration().getCodeId() + requestId, string);
                                loadBanner(activity, loader, requestId, appInfo.getChannelCodeId(), appInfo.getChannelAppId(), loader.getAdConfiguration().getCodeId(), appInfo);
                            } else {
                                loader.notifyFailed(requestId, 2002, "");
                            }
                        }

                        // Left empty because all handling happens in onResponse, which also
                        // receives the raw string needed for caching.
                        @Override
                        public void onSuccess(AppResponse appResponse) {
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            // Network failures pass the server's code and message to the loader
                            // unchanged.
                            loader.notifyFailed(requestId, code, message);
                        }
                    });
                }
            }
        }
    }

    private void loadBanner(final Activity activity, final BaseAdLoader loader, final int requestId, final String channelCodeId, final String channelAppId, final String codeId, final AppInfo appInfo) {
        try {
            // 广点通广告渠道
            // Banner广告
            final long startTime = System.currentTimeMillis();
            // 设置合作的渠道
            GDTAdManager.getInstance().init(activity, channelCodeId);
            // 销毁可能存在的广告
            destroy();

            final ViewGroup container = loader.getAdContainer();
            final CshAdInnerView innerView = loader.getBannerInnerView();
            // Clears old banners so that only the inner view can remain in the container before
            // the new banner is added.
            removeStaleViews(container, innerView);

            /**
             * 创建UnifiedBannerView控件
             * @param activity activity
             * @param posID 广告位ID
             * @param listener 广告状态监听器
             */
            bannerView = new UnifiedBannerView(activity, channelAppId, new UnifiedBannerADListener() {
                @Override
                public void onADReceive() {
                    try {
                        // Anything thrown by the loader's ready callback is caught and printed, so
                        // it never propagates back into the SDK listener.
                        loader.notifyBannerADReady();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onADExposure() {
                    // Records a result with flag 1 before reportChannelResults below, so the
                    // reported map includes this exposure.
                    loader.addChannelResult(String.valueOf(requestId), AdClickHelper.buildChannelResult(requestId, "", 1, channelAppId, startTime, 0));
                    if (innerView != null) {
                        // Adds the inner view only if it is missing, with WRAP_CONTENT (-2) in
                        // both dimensions. This avoids adding it twice when removeStaleViews kept
                        // it.
                        if (container.indexOfChild(innerView) < 0) {
                            container.addView(innerView, new ViewGroup.LayoutParams(-2, -2));
                        }
                    }
                    // 显示已经加载的Banner广告
                    loader.notifyAdShown(requestId, channelAppId);
                    AdClickHelper.reportChannelResults(activity, codeId, -2, loader.getChannelResultMap());
                    // 广告策略下发
                    AdShowStrategyInfo adShowStrategyInfo = loader.getAdShowStrategyInfo();
                    if (adShowStrategyInfo != null && adShowStrategyInfo.getStrategySettings() != null && !CollectionUtils.isEmpty(adShowStrategyInfo.getStrategySettings().getConfigs())) {
                        List<StrategyConfig> strategyConfigList = adShowStrategyInfo.getStrategySettings().getConfigs();
                        for (int i = 0; i < strategyConfigList.size(); i++) {
                            StrategyConfig strategyConfig = strategyConfigList.get(i);
                            // Only the first BANNER_SWIPER_SETTING entry that has a swiper setting
                            // is applied. If no entry matches, the three fields keep the values
                            // from an earlier exposure of this instance.
                            if (TextUtils.equals(strategyConfig.getKey(), "BANNER_SWIPER_SETTING") && strategyConfig.getSwiperSetting() != null) {
                                refreshInterval = strategyConfig.getSwiperSetting().getRefreshInterval();
                                swipeEnabled = strategyConfig.getSwiperSetting().isSwipeEnabled();
                                refreshEnabled = strategyConfig.getSwiperSetting().isRefreshEnabled();
                                break;
                            }
                        }
                    }
                    if (innerView != null) {
                        innerView.setBannerInfo(codeId, swipeEnabled, refreshInterval, "");
                    }
                    // A reload is scheduled only for a positive interval with refreshing enabled.
                    // An interval of 30 seconds posts the runnable after 30 * 1000 = 30000 ms.
                    if (refreshInterval <= 0 || !refreshEnabled) {
                        return;
                    }
                    UIThread.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // refreshEnabled is read when the runnable fires, so onADClosed or
                            // destroy clearing it during the delay cancels the reload. The
                            // activity is checked again because it may have finished in the
                            // meantime.
                            if (refreshEnabled && !ActivityUtils.isFinishing(activity)) {
                                loader.loadAd();
                            }
                        }
                    }, refreshInterval * 1000);
                }

                @Override
                public void onNoAD(AdError adError) {
                    int code = adError.getErrorCode();
                    CshLogger.e(TAG, "ErrorCode:" + code + "--ErrorMsg:" + adError.getErrorMsg());
                    // The failure key is requestId followed by the code, e.g. requestId 5 and code
                    // 4001 give "54001". A code of zero or below gives an empty key, and flag 0
                    // marks the failure.
                    loader.addChannelResult(String.valueOf(requestId), AdClickHelper.buildChannelResult(requestId, code > 0 ? requestId + "" + code : "", 0, channelAppId, startTime, 0));
                    loader.notifyFailed(requestId, code, adError.getErrorMsg());
                }

                @Override
                public void onADClosed() {
                    // Clearing the flag stops any refresh already posted from reloading a banner
                    // the user closed.
                    refreshEnabled = false;
                    loader.notifyBannerADClosed();
                }

                @Override
                public void onADClicked() {
                    loader.notifyAdClick(requestId, channelAppId);
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADOpenOverlay() {
                }

                @Override
                public void onADCloseOverlay() {
                }
            });
            // 设置Banner广告的大小
            int imgAcceptedWidth = loader.getAdConfiguration().getImgAcceptedWidth();
            int imgAcceptedHeight = loader.getAdConfiguration().getImgAcceptedHeight();
            // A fixed size is used only when both dimensions are positive; otherwise the banner is
            // added with the container's default layout parameters.
            if (imgAcceptedWidth > 0 && imgAcceptedHeight > 0) {
                container.addView(bannerView, new ViewGroup.LayoutParams(imgAcceptedWidth, imgAcceptedHeight));
            } else {
                container.addView(bannerView);
            }
            /* 发起广告请求，收到广告数据后会展示数据    */
            // 设置为0关闭SDK自动刷新，刷新由曝光后的策略控制
            bannerView.setRefresh(0);
            bannerView.loadAD();
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures are reported with code 0. Errors also append their class name, giving
            // a message such as "msg:ClassName".
            loader.notifyFailed(requestId, 0, e.getMessage());
        } catch (Error e) {
            e.printStackTrace();
            loader.notifyFailed(requestId, 0, e.getMessage() + ":" + e.getClass().getSimpleName());
            CshLogger.e(TAG, "Error--e.getMessage():" + e.getMessage() + "--e.getClass().getSimpleName():" + e.getClass().getSimpleName());
        }
    }

    /**
     * 删除容器中除内部视图外的旧内容
     */
    private void removeStaleViews(ViewGroup container, CshAdInnerView innerView) {
        if (container.getChildCount() > 0) {
            // Iterates from the last child down so that each removal leaves the indexes still to
            // be visited unchanged. With children [A, inner, B], B is removed at index 2, inner is
            // skipped at 1 and A is removed at 0, leaving [inner].
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (innerView != null) {
                    if (i == container.indexOfChild(innerView)) {
                        continue;
                    }
                }
                container.removeViewAt(i);
            }
        }
    }

    @Override
    public void destroy() {
        // Clearing refreshEnabled before destroying the view stops a pending refresh runnable from
        // calling loadAd.
        if (bannerView != null) {
            refreshEnabled = false;
            bannerView.destroy();
        }
    }
}
