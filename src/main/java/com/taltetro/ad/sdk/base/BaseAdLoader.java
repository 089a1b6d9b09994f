/*
 * Runs one ad load for a single code id and relays the outcome to registered listeners. The
 * constructor builds an AdStrategy for the configuration's code id and registers this loader as
 * its channel listener. loadAd records the load, clears per-load channel results and asks the
 * strategy for a channel order. The strategy calls back onChannel, which gets a channel object
 * from the factory and starts its load. A failing channel calls notifyFailed, which moves on to
 * the next channel and, once the sequence sits on its last entry, fails every listener and reports
 * the collected channel results.
 */
package com.taltetro.ad.sdk.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.config.AdStrategy;
import com.taltetro.ad.sdk.config.VideoAdOption;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.listener.CshNative;
import com.taltetro.ad.sdk.listener.CshRewardVideoI;
import com.taltetro.ad.sdk.listener.CshSplashListener;
import com.taltetro.ad.sdk.listener.IAdListener;
import com.taltetro.ad.sdk.listener.ICshNativeAdView;
import com.taltetro.ad.sdk.log.advanced.CshNativeAdvanced;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.third.ThirdAdFactory;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.view.CshAdInnerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T is the listener type stored in adListeners; the failure paths only use IAdListener.onFailed,
 * while notifyADLimitDismiss checks each listener for CshSplashListener.
 */
public class BaseAdLoader<T extends IAdListener> implements AdStrategy.OnStrategyListener {

    protected Context context;
    private ViewGroup adContainer;
    /**
     * Set by AdStrategy.applyStrategy before any display-limit check, so it holds the latest
     * strategy even when a limit blocks the load.
     */
    private AdShowStrategyInfo strategyInfo;
    protected AdConfiguration adConfiguration;
    private ThirdAdFactory thirdIAdFactory;
    private AdStrategy adStrategy;
    /**
     * Each onChannel call overwrites this, so only the most recently created channel is kept.
     */
    private AdChannel thirdAd;

    protected List<T> adListeners = new ArrayList<>();

    /**
     * Per-load results keyed by caller-chosen strings; cleared at every loadAd and sent as a whole
     * once the last channel fails.
     */
    private Map<String, Object> channelResultMap = new HashMap<>();

    private CshAdInnerView innerView;

    /**
     * adConfiguration must be non-null because its code id is read here to build the AdStrategy.
     */
    private BaseAdLoader(Context context, ViewGroup adContainer, AdConfiguration adConfiguration,
                         ThirdAdFactory thirdIAdFactory) {
        this.context = context;
        this.adContainer = adContainer;
        this.adConfiguration = adConfiguration;
        this.thirdIAdFactory = thirdIAdFactory;

        this.adStrategy = new AdStrategy(getContext(), this.adConfiguration.getCodeId());
        this.adStrategy.setOnStrategyListener(this);
    }

    public BaseAdLoader(ViewGroup adContainer, AdConfiguration adConfiguration, ThirdAdFactory thirdIAdFactory) {
        // adContainer must be non-null, since its context becomes the loader's context.
        this(adContainer.getContext(), adContainer, adConfiguration, thirdIAdFactory);
    }

    public BaseAdLoader(Context context, AdConfiguration adConfiguration, ThirdAdFactory thirdIAdFactory) {
        // Loaders built this way have no container, so getAdContainer returns null.
        this(context, null, adConfiguration, thirdIAdFactory);
    }

    public void clearChannelResultMap() {
        if (channelResultMap != null) {
            channelResultMap.clear();
        }
    }

    public void addChannelResult(String key, Object ad) {
        if (channelResultMap != null) {
            channelResultMap.put(key, ad);
        }
    }

    public void removeChannelResult(String key) {
        if (channelResultMap != null) {
            channelResultMap.remove(key);
        }
    }

    public Object getChannelResult(String key) {
        return channelResultMap.get(key);
    }

    /**
     * Returns the live map rather than a copy, so changes by callers alter what notifyFailed
     * reports.
     */
    public Map<String, Object> getChannelResultMap() {
        return channelResultMap;
    }

    public Context getContext() {
        return context;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public CshAdInnerView getBannerInnerView() {
        return innerView;
    }

    public void setBannerInnerView(CshAdInnerView view) {
        this.innerView = view;
    }

    public AdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public void setAdShowStrategyInfo(AdShowStrategyInfo info) {
        strategyInfo = info;
    }

    public AdShowStrategyInfo getAdShowStrategyInfo() {
        return strategyInfo;
    }

    List<T> getAdListeners() {
        return adListeners;
    }

    /**
     * Null listeners are ignored; the same listener added twice is notified twice.
     */
    public void addListener(T adListener) {
        if (adListener != null) {
            adListeners.add(adListener);
        }
    }

    /**
     * Does nothing when context or configuration is null. Results are cleared before
     * requestStrategy because, with a cached strategy, the first channel starts loading inside
     * that call.
     */
    public void loadAd() {
        if (context != null && adConfiguration != null) {
            AdClickHelper.saveLoadTime(context, adConfiguration.getCodeId(), System.currentTimeMillis());
            AdClickHelper.saveLoadInfo(context, adConfiguration.getCodeId(), "");
            clearChannelResultMap();
            adStrategy.requestStrategy(this);
        }
    }

    /**
     * This and the following notify methods have empty bodies here, and the getters return 0, null
     * or false; per-format behaviour comes from overriding them.
     */
    public void notifyAdShown(int adType, String codeId) {
    }

    public void notifyAdClick(int adType, String codeId) {
    }

    public void notifyBannerADReady() {
    }

    public void notifyBannerADClosed() {
    }

    public void notifySplashAdDismissed() {
    }

    public void notifySplashAdExposure() {
    }

    public void notifySplashAdTick(int bTick) {
    }

    public long getSplashDuration() {
        return 0;
    }

    public View getSkipContainer() {
        return null;
    }

    public boolean getStyleUnity() {
        return false;
    }

    public void reportSplashAdExposure(int result, String msg) {
    }

    public void notifyTemplateRenderFail(View v, int result, String msg) {
    }

    public void notifyTemplateAdClosed(View v) {
    }

    public void notifyTemplateAdLoad(List<ICshNativeAdView> v) {
    }

    public void notifyTemplateAdExposure(View v, int result, String msg) {
    }

    public void notifyTemplateAdClicked(View v, int result, String msg) {
    }

    public VideoAdOption getVideoOption() {
        return null;
    }

    public void notifyFeedLoad(int result, String msg, List<CshNative> ads) {
    }

    public void notifyFeedAdvancedLoad(int result, String msg,
                                       List<CshNativeAdvanced> ads) {
    }

    public void notifyInterstitalAdReady() {
    }

    public void notifyInterstitalAdClosed() {
    }

    public void notifyRewardVideoADLoad(CshRewardVideoI ad) {
    }

    public void notifyRewardVideoADExpose() {
    }

    public void notifyRewardVideoComplete() {
    }

    public void notifyRewardVideoBarClick() {
    }

    /**
     * @param result error code.
     */
    public void notifyRewardVideoError(int adType, int result,
                                       String msg) {
    }

    public void notifyRewardVideoClose() {
    }

    public void notifyRewardVideoCached() {
    }

    public void notifyRewardVideoVerify(boolean rewardVerify) {
    }

    /**
     * Exhaustion is checked before advancing. With channels [3, 7], the first failure (index 0,
     * last 1) dispatches 7; the second failure (index 1) fails the listeners, reports with -1, and
     * the following dispatch passes -1 to onChannel. Before a sequence exists, isSequenceExhausted
     * is false and listeners are not told.
     */
    public final void notifyFailed(int adType, int result, String msg) {
        if (adStrategy.isSequenceExhausted()) {
            for (IAdListener adListener : adListeners) {
                adListener.onFailed(result, getErrMsg(adType, msg));
            }
            AdClickHelper.reportChannelResults(context, adConfiguration.getCodeId(), -1, getChannelResultMap());
        }
        adStrategy.dispatchNextChannel();
        if (adConfiguration != null) {
            AdClickHelper.reportError(context, adConfiguration.getCodeId(), result, msg, adType);
        }
    }

    /**
     * Appends the ad type in braces for types 0, 5, 6, 8 and 10, otherwise 999: ("timeout", 5)
     * gives "timeout{5}", and ("timeout", -1) gives "timeout{999}".
     */
    private String getErrMsg(int adType, String msg) {
        String errMsg = "";
        switch (adType) {
            case 0:
            case 5:
            case 6:
            case 8:
            case 10:
                errMsg = msg + "{" + adType + "}";
                break;
            default:
                errMsg = msg + "{999}";
                break;
        }
        return errMsg;
    }

    /**
     * Only splash listeners get onDismissed; other listener types are skipped.
     */
    public final void notifyADLimitDismiss() {
        if (!CollectionUtils.isEmpty(adListeners)) {
            for (IAdListener adListener : adListeners) {
                if (adListener instanceof CshSplashListener) {
                    ((CshSplashListener) adListener).onDismissed();
                }
            }
        }
    }

    /**
     * Unlike notifyFailed, this does not advance the channel sequence, and it reports the error
     * only when at least one listener is registered.
     */
    public final void notifyADError(int result, String msg, int adType) {
        if (!CollectionUtils.isEmpty(adListeners)) {
            for (IAdListener adListener : adListeners) {
                adListener.onFailed(result, getErrMsg(adType, msg));
            }
            if (adConfiguration != null) {
                AdClickHelper.reportError(context, adConfiguration.getCodeId(), result, msg, adType);
            }
        }
    }

    /**
     * type comes from the strategy's sequence and is -1 once it runs out; when the factory returns
     * null, no load starts for that channel.
     */
    @Override
    public void onChannel(int type) {
        thirdAd = thirdIAdFactory.create(this, type);
        if (thirdAd != null) {
            thirdAd.loadAd(this, type);
        }
    }

    /**
     * Releases only the last channel created by onChannel.
     */
    public void destroy() {
        if (thirdAd != null) {
            thirdAd.destroy();
        }
    }
}
