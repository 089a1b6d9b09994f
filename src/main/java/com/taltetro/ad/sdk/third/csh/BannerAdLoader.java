/*
 * Loads a banner ad into the loader's container for one channel and reports each outcome back to
 * the BaseAdLoader that asked for it. loadAd needs an Activity context. It releases any earlier
 * banner and clears the container except for the inner view. It then attaches a new BannerView
 * whose callback records a channel result and notifies the loader on error, load, show, close and
 * completion. After a successful load it copies the swiper strategy into the swipeEnabled,
 * refreshEnabled and refreshIntervalSeconds fields and may post a delayed call to adLoader.loadAd,
 * so refresh runs as a chain of loads. destroy clears refreshEnabled, which each posted reload
 * checks before running.
 */
package com.taltetro.ad.sdk.third.csh;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.StrategyConfig;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.csh.callback.ActionCallback;
import com.taltetro.ad.sdk.third.csh.view.BannerView;
import com.taltetro.ad.sdk.util.ActivityUtils;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.CshLogger;
import com.taltetro.ad.sdk.util.UIThread;
import com.taltetro.ad.sdk.view.CshAdInnerView;

import java.util.List;

public class BannerAdLoader implements AdChannel {
    private final static String TAG = BannerAdLoader.class.getSimpleName();

    /**
     * The banner currently in the container; replaced by each loadAd and released by destroy, but
     * still referenced until the next load.
     */
    private BannerView bannerView;
    /**
     * These swiper settings are copied from the strategy on each successful load and keep their
     * previous values when no BANNER_SWIPER_SETTING entry is found.
     */
    private boolean swipeEnabled = false;
    private boolean refreshEnabled = false;
    private int refreshIntervalSeconds;

    @Override
    public void loadAd(final BaseAdLoader adLoader, final int channelId) {
        try {
            // A non-Activity context fails the channel at once with code 2001, and no banner is
            // created.
            if (!(adLoader.getContext() instanceof Activity)) {
                adLoader.notifyFailed(channelId, 2001, "");
                return;
            }
            // Request start time, passed into every channel result this load records.
            final long reqTime = System.currentTimeMillis();
            final Activity activity = (Activity) adLoader.getContext();
            // While the activity is finishing nothing is loaded and the loader gets no callback at
            // all.
            if (!ActivityUtils.isFinishing(activity)) {
                // Releases the previous banner first and clears refreshEnabled, so a reload still
                // pending from the old banner finds refresh off when it fires.
                destroy();

                final ViewGroup adContainer = adLoader.getAdContainer();
                final CshAdInnerView innerView = adLoader.getBannerInnerView();
                removeOtherViews(adContainer, innerView);

                final String codeId = adLoader.getAdConfiguration().getCodeId();
                bannerView = new BannerView(adLoader.getContext(), channelId, codeId, adLoader.getAdShowStrategyInfo());
                bannerView.setAdListener(new ActionCallback() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        CshLogger.e(TAG, "ErrorCode:" + errorCode + "--" + "ErrorMsg:" + msg);
                        // A positive error code is stored as the channel id followed by the code,
                        // e.g. channel 5 with code 204 gives "5204"; zero or negative codes store
                        // an empty string.
                        adLoader.addChannelResult(String.valueOf(channelId), AdClickHelper.buildChannelResult(channelId, errorCode > 0 ? channelId + "" + errorCode : "", 0, "", reqTime, 0));
                        adLoader.notifyFailed(channelId, errorCode, msg);
                    }

                    @Override
                    public void onAdLoaded(AdItem adItem) {
                        // The success is credited to the item's own channel id when it is
                        // positive, else to the requested one; e.g. item channel 0 on request 7
                        // records under "7".
                        final int finalChannelId = (adItem != null && adItem.getChannelId() > 0) ? adItem.getChannelId() : channelId;
                        adLoader.addChannelResult(String.valueOf(finalChannelId), AdClickHelper.buildChannelResult(finalChannelId, "", 1, "", reqTime, 0));

                        bannerView.setCloseBtnVisibility(View.VISIBLE);
                        // The inner view is added only when it is not already a child, so repeated
                        // loads and refreshes do not attach it twice.
                        if (innerView != null && adContainer.indexOfChild(innerView) < 0) {
                            adContainer.addView(innerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        // Reports the loader's accumulated channel results, then stores the show
                        // time for this code id.
                        AdClickHelper.reportChannelResults(adLoader.getContext(), codeId, -2, adLoader.getChannelResultMap());
                        AdClickHelper.saveShowTime(adLoader.getContext(), codeId, System.currentTimeMillis());
                        // The show is notified under the requested channel id, even when the
                        // result above was credited to the item's channel.
                        adLoader.notifyAdShown(channelId, "");

                        AdShowStrategyInfo strategyInfo = adLoader.getAdShowStrategyInfo();
                        // Takes the first BANNER_SWIPER_SETTING config that carries a swiper
                        // setting; the break leaves later matches unread.
                        if (strategyInfo != null && strategyInfo.getStrategySettings() != null && !CollectionUtils.isEmpty(strategyInfo.getStrategySettings().getConfigs())) {
                            List<StrategyConfig> strategyConfig = strategyInfo.getStrategySettings().getConfigs();
                            int j;
                            StrategyConfig config;
                            for (j = 0; j < strategyConfig.size(); j++) {
                                config = strategyConfig.get(j);
                                if (TextUtils.equals(config.getKey(), "BANNER_SWIPER_SETTING") && config.getSwiperSetting() != null) {
                                    refreshIntervalSeconds = config.getSwiperSetting().getRefreshInterval();
                                    swipeEnabled = config.getSwiperSetting().isSwipeEnabled();
                                    refreshEnabled = config.getSwiperSetting().isRefreshEnabled();
                                    break;
                                }
                            }
                        }
                        if (innerView != null) {
                            innerView.setBannerInfo(codeId, swipeEnabled, refreshIntervalSeconds, bannerView.getAdId());
                        }
                        // Posts one reload after the interval, e.g. 30 seconds posts after 30000
                        // ms; each successful reload posts the next one.
                        if (refreshIntervalSeconds > 0 && refreshEnabled) {
                            UIThread.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again when the timer fires, because onComplete or
                                    // destroy may have turned refresh off in the meantime.
                                    if (refreshEnabled && !ActivityUtils.isFinishing(activity)) {
                                        adLoader.loadAd();
                                    }
                                }
                            }, refreshIntervalSeconds * 1000);
                        }

                    }

                    @Override
                    public void onShow() {
                        // The banner's onShow is forwarded to the loader as a click notification.
                        adLoader.notifyAdClick(channelId, "");
                    }


                    @Override
                    public void onClose() {
                        try {
                            // Any exception or error thrown while handling the close is printed
                            // and swallowed.
                            adLoader.notifyBannerADReady();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Completion stops further refreshes, hides the banner and tells the
                        // loader the banner was closed.
                        refreshEnabled = false;
                        bannerView.setVisibility(View.GONE);
                        adLoader.notifyBannerADClosed();
                    }
                });
                int width = adLoader.getAdConfiguration().getImgAcceptedWidth();
                int height = adLoader.getAdConfiguration().getImgAcceptedHeight();
                // The configured image size is used only when both sides are positive; otherwise
                // the container's default layout params apply.
                if (width > 0 && height > 0) {
                    adContainer.addView(bannerView, new ViewGroup.LayoutParams(width, height));
                } else {
                    adContainer.addView(bannerView);
                }
                // Loading starts only after the listener is set and the banner is attached, so
                // callbacks find it in the container.
                bannerView.loadAd();
            }
        } catch (Exception e) {
            // Any exception during setup fails the channel with code 0 and the exception message.
            e.printStackTrace();
            adLoader.notifyFailed(channelId, 0, e.getMessage());
        } catch (Error e) {
            e.printStackTrace();
            // For an Error the class name is appended to the message.
            adLoader.notifyFailed(channelId, 0, e.getMessage() + ":" + e.getClass().getSimpleName());
            CshLogger.e(TAG, "Error--e.getMessage():" + e.getMessage() + "--e.getClass().getSimpleName():" + e.getClass().getSimpleName());

        }
    }

    /**
     * 移除所有view，但不移除 csh inner view
     *
     * @param adContainer
     * @param innerView
     */
    private void removeOtherViews(ViewGroup adContainer, CshAdInnerView innerView) {
        if (adContainer.getChildCount() > 0) {
            // Walks children from last to first so that a removal does not shift the indexes still
            // to visit; the inner view's index is looked up at each step and that child is kept,
            // e.g. children [A, inner, B] leave only [inner].
            for (int i = adContainer.getChildCount() - 1; i >= 0; i--) {
                if (innerView == null || i != adContainer.indexOfChild(innerView)) {
                    adContainer.removeViewAt(i);
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Does nothing before the first load.
        if (bannerView != null) {
            refreshEnabled = false;
            bannerView.destroy();
        }
    }
}
