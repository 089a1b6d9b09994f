/*
 * Loads a rewarded video from the channel SDK for a BaseAdLoader and exposes its playback and
 * download events. loadAd checks the context, the Activity's state and that the configuration is a
 * RewardVideoAdConfiguration. It then resolves the channel ids from a cached AppResponse or a
 * network request, in the same way as the feed adapter. loadRewardVideo builds a slot with reward
 * settings, media extra and orientation, and issues the load, delayed by one second while the SDK
 * is not yet initialized. On load it stores the ad, routes interaction callbacks to loader
 * notifications and event reports, and hands the loader a TTRewardVideoHandler. That handler's
 * play and setDownloadListener act on the stored ad, with instance flags limiting how often some
 * download statuses are reported.
 */
package com.taltetro.ad.sdk.toutiao;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.RewardVideoAdConfiguration;
import com.taltetro.ad.sdk.http.APICallback;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.StrategyConfig;
import com.taltetro.ad.sdk.http.bean.app.AppInfo;
import com.taltetro.ad.sdk.http.bean.app.AppResponse;
import com.taltetro.ad.sdk.listener.CshAppDownloadListener;
import com.taltetro.ad.sdk.log.AdEventLogger;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.CshLogger;
import com.taltetro.ad.sdk.util.json.JsonArrays;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.UIThread;
import com.taltetro.ad.sdk.util.RequestIdGenerator;

import java.util.List;

import org.json.JSONObject;

/**
 * 穿山甲激励视频
 */
public class RewardVideoAdapter implements AdChannel {
    private static final String TAG = RewardVideoAdapter.class.getSimpleName();
    /**
     * Set by onRewardVideoAdLoad. Before that, the handler's play and setDownloadListener do
     * nothing, and a later load replaces it.
     */
    private TTRewardVideoAd rewardVideoAd;
    /**
     * sdkInitialized is a snapshot taken on each loadRewardVideo call. The three download flags
     * belong to the instance and are never reset here, so idle and finished are each reported at
     * most once per adapter, while downloading toggles between active and paused.
     */
    private boolean sdkInitialized, idleReported = false, downloading = false, downloadFinished = false;

    @Override
    public void loadAd(final BaseAdLoader loader, final int requestId) {

        //上下文为空
        final Context ctx = loader.getContext();
        // Each precondition failure reports its own code through notifyFailed and returns before
        // any request.
        if (ctx == null) {
            loader.notifyFailed(requestId, 2003, "\u4e0a\u4e0b\u6587\u4e3a\u7a7a");
            return;
        }

        //上下文对象非页面
        if (!(loader.getContext() instanceof Activity)) {
            loader.notifyFailed(requestId, 2001, "\u53ea\u652f\u6301 Activity \u5bbf\u4e3b");
            return;
        }

        //配置为空
        if (loader.getAdConfiguration() == null) {
            loader.notifyFailed(requestId, 2005, "AdConfiguration\u914d\u7f6e\u4e3a\u7a7a");
            return;
        }

        //配置对象错误
        if (!(loader.getAdConfiguration() instanceof RewardVideoAdConfiguration)) {
            // Checked because loadRewardVideo casts the configuration to
            // RewardVideoAdConfiguration.
            loader.notifyFailed(requestId, 2006, "\u4f7f\u7528RewardVideoAdConfiguration \u4ee3\u66ffAdConfiguration");
            return;
        }

        final Activity activity = (Activity) ctx;
        // isDestroyed exists only from API 17, hence the version guard. A destroyed or finishing
        // Activity only logs and returns, so the loader gets no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            CshLogger.e(TAG, "ErrorMsg:activity is destroyed");
            return;
        }
        if (activity.isFinishing()) {
            CshLogger.e(TAG, "ErrorMsg:页面已销毁");
            return;
        }

        // Uses the cache only when both channel ids are non-empty, and otherwise asks the server.
        AppResponse appResponse = AdClickHelper.getCachedAppResponse(loader.getContext(), requestId, loader.getAdConfiguration().getCodeId());
        //使用缓存的APP数据
        if (appResponse != null
                && appResponse.getAppInfo() != null
                && !TextUtils.isEmpty(appResponse.getAppInfo().getChannelCodeId())
                && !TextUtils.isEmpty(appResponse.getAppInfo().getChannelAppId())) {
            final AppInfo appInfo = appResponse.getAppInfo();
            loadRewardVideo(loader, requestId, appInfo.getChannelCodeId(), appInfo.getChannelAppId(), loader.getAdConfiguration().getCodeId(), appInfo);
        } else {
            //APP接口请求成功后，加载激励视频
            AdClickHelper.requestAppResponse(loader.getContext(), requestId, loader.getAdConfiguration().getCodeId(), new APICallback<AppResponse>() {
                @Override
                public void onResponse(String origResp, AppResponse appResponse) {
                    super.onResponse(origResp, appResponse);
                    AppInfo appInfo = appResponse.getAppInfo();
                    // On a complete mapping the raw response is cached under the code id
                    // concatenated with the request id before loading.
                    if (appInfo != null
                            && !TextUtils.isEmpty(appInfo.getChannelCodeId())
                            && !TextUtils.isEmpty(appInfo.getChannelAppId())) {
                        //缓存App数据
                        AdClickHelper.cacheAppResponse(loader.getContext(), loader.getAdConfiguration().getCodeId() + requestId, origResp);

                        loadRewardVideo(loader, requestId, appInfo.getChannelCodeId(), appInfo.getChannelAppId(), loader.getAdConfiguration().getCodeId(), appInfo);

                    } else {
                        //没有查找到
                        loader.notifyFailed(requestId, 2002, "codeId \u6620\u5c04\u5931\u8d25");
                    }
                }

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
     * 激励视频加载
     */
    private void loadRewardVideo(final BaseAdLoader loader, final int requestId, final String channelCodeId, final String channelAppId, final String code, final AppInfo appInfo) {
        // Covers only building and issuing the request; the listener callbacks run later, outside
        // this try.
        try{
            final long reqTime = System.currentTimeMillis();
            // Decides below whether the load is issued now or after a one second delay.
            sdkInitialized = TTSdkInitializer.initialized;
            final RewardVideoAdConfiguration config = (RewardVideoAdConfiguration) loader.getAdConfiguration();
            // The manager is obtained with channelCodeId, while the slot receives channelAppId as
            // its code id.
            final TTAdNative ttAdNative = TTSdkInitializer.getAdManager(loader.getContext(), channelCodeId, config).createAdNative(loader.getContext().getApplicationContext());

            AdSlot adSlot = new AdSlot.Builder()
                    //必填参数
                    .setCodeId(channelAppId)
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(500, 500)
                    .setImageAcceptedSize(config.getImgAcceptedWidth() <= 0 ? 1080 : config.getImgAcceptedWidth(), config.getImgAcceptedHeight() <= 0 ? 1920 : config.getImgAcceptedHeight())
                    //激励视频参数
                    .setRewardName(config.getRewardName()) //奖励的名称
                    .setRewardAmount(config.getRewardAmount())   //奖励的数量
                    .setUserID(config.getUserID())//用户id
                    .setMediaExtra(buildMediaExtra(loader.getContext(), config, code))  //附加参数
                    .setOrientation(getOrientation(loader.getAdShowStrategyInfo()))
                    .build();

            // Built before the timing decision so the immediate and delayed paths share one
            // listener.
            final TTAdNative.RewardVideoAdListener listener = new TTAdNative.RewardVideoAdListener() {

                @Override
                public void onError(int i, String s) {
                    CshLogger.e(TAG, "ErrorCode:" + i + "--ErrorMsg:" + s);

                    // The failed channel result id is "requestId_code" for positive codes and "-1"
                    // otherwise. The loader is then notified, and an error event is reported.
                    loader.addChannelResult(String.valueOf(requestId), AdClickHelper.buildChannelResult(requestId, i > 0 ? requestId + "_" + i : "-1", 0, channelAppId, reqTime, 0));

                    loader.notifyFailed(requestId, i, s);

                    AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_ERROR, code, channelAppId, requestId, config);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    // Stored so the handler's play and download calls below can reach the ad.
                    rewardVideoAd = ad;

                    //缓存渠道返回结果
                    loader.addChannelResult(String.valueOf(requestId), AdClickHelper.buildChannelResult(requestId, "1", 1, channelAppId, reqTime, 0));

                    // Attached before the loader receives the handler, so the show callbacks are
                    // in place before play can be called.
                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            // A fresh AdEventLogger reports each exposure and click, after the
                            // loader is notified.
                            loader.notifyRewardVideoADExpose();
                            new AdEventLogger(loader.getContext(), code, channelAppId, requestId).reportExpose();
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            loader.notifyRewardVideoBarClick();
                            new AdEventLogger(loader.getContext(), code, channelAppId, requestId).reportClick();
                        }

                        @Override
                        public void onAdClose() {
                            loader.notifyRewardVideoClose();

                            AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_CLOSE, code, channelAppId, requestId, config);
                        }

                        @Override
                        public void onVideoComplete() {
                            loader.notifyRewardVideoComplete();

                            AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_COMPLETE, code, channelAppId, requestId, config);
                        }

                        @Override
                        public void onVideoError() {
                            // Playback errors reach the loader with code 2021 and the original
                            // requestId, plus an error event.
                            loader.notifyRewardVideoError(requestId, 2021, "\u7a7f\u5c71\u7532\u6fc0\u52b1\u89c6\u9891\u64ad\u653e\u65f6\u62a5\u9519");

                            AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_ERROR, code, channelAppId, requestId, config);
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                            // The loader receives only the verify flag; the amount and name go
                            // only into reportRewardVerify.
                            loader.notifyRewardVideoVerify(rewardVerify);

                            AdClickHelper.reportRewardVerify(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_VERIFY, code, channelAppId, requestId, config, rewardVerify, rewardAmount, rewardName);
                        }

                        // Skipping produces no notification or report.
                        @Override
                        public void onSkippedVideo() {

                        }
                    });

                    // The loader receives only this handler; it reaches the ad through the
                    // listener set here.
                    TTRewardVideoHandler rewardVideoHandler = new TTRewardVideoHandler();
                    rewardVideoHandler.setVideoListener(new TTRewardVideoHandler.TTVideoListener() {
                        @Override
                        public void play() {
                            if (rewardVideoAd != null) {
                                rewardVideoAd.showRewardVideoAd((Activity) loader.getContext());
                            }
                        }

                        @Override
                        public void setDownloadListener(final CshAppDownloadListener listener) {
                            if (rewardVideoAd != null) {
                                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                                    @Override
                                    public void onIdle() {
                                        // Idle is forwarded and reported only once per adapter
                                        // instance; later idle callbacks are dropped entirely.
                                        if (listener != null && !idleReported) {
                                            idleReported = true;
                                            listener.onIdle();

                                            AdClickHelper.reportDownloadEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_DOWNLOAD, code, channelAppId, requestId, config, AdConstants.DOWNLOAD_STATUS_IDLE);
                                        }
                                    }

                                    @Override
                                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                                        if (listener != null) {
                                            listener.onDownloadActive(totalBytes, currBytes, fileName, appName);

                                            // ACTIVE is reported only on the transition into
                                            // downloading. Example: active, active, paused, active
                                            // gives the reports ACTIVE, PAUSED, ACTIVE, while the
                                            // listener sees all four callbacks.
                                            if (!downloading) {
                                                downloading = true;
                                                AdClickHelper.reportDownloadEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_DOWNLOAD, code, channelAppId, requestId, config, AdConstants.DOWNLOAD_STATUS_ACTIVE);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                        if (listener != null) {
                                            listener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                                            // PAUSED is reported only when an ACTIVE report has
                                            // come since the last pause.
                                            if (downloading) {
                                                downloading = false;

                                                AdClickHelper.reportDownloadEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_DOWNLOAD, code, channelAppId, requestId, config, AdConstants.DOWNLOAD_STATUS_PAUSED);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                        if (listener != null) {
                                            listener.onDownloadFailed(totalBytes, currBytes, fileName, appName);

                                            // Failures are reported on every call and leave the
                                            // downloading flag as it was.
                                            AdClickHelper.reportDownloadEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_DOWNLOAD, code, channelAppId, requestId, config, AdConstants.DOWNLOAD_STATUS_FAILED);
                                        }
                                    }

                                    @Override
                                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                        if (listener != null) {
                                            listener.onDownloadFinished(totalBytes, fileName, appName);
                                            // FINISHED is reported once per instance, though the
                                            // listener is told each time.
                                            if (!downloadFinished) {
                                                downloadFinished = true;

                                                AdClickHelper.reportDownloadEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_DOWNLOAD, code, channelAppId, requestId, config, AdConstants.DOWNLOAD_STATUS_FINISHED);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onInstalled(String fileName, String appName) {
                                        if (listener != null) {
                                            listener.onInstalled(fileName, appName);

                                            // Installs are forwarded and reported on every call.
                                            AdClickHelper.reportDownloadEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_DOWNLOAD, code, channelAppId, requestId, config, AdConstants.DOWNLOAD_STATUS_INSTALLED);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // The loader gets the handler first. The collected channel results are then
                    // reported with -2, followed by the loaded event.
                    loader.notifyRewardVideoADLoad(rewardVideoHandler);

                    //广告加载完成后再上报
                    AdClickHelper.reportChannelResults(loader.getContext(), code, -2, loader.getChannelResultMap());

                    AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_LOADED, code, channelAppId, requestId, config);
                }

                @Override
                public void onRewardVideoCached() {
                    // Forwarded to the loader and reported as a cached event.
                    loader.notifyRewardVideoCached();

                    AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_CACHED, code, channelAppId, requestId, config);
                }
            };

            // SDK 尚未初始化完成时延迟1秒再请求
            if (!sdkInitialized) {
                // Waits a single fixed 1000 ms on the UI thread and then loads without checking
                // the flag again.
                UIThread.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ttAdNative.loadRewardVideoAd(adSlot, listener);
                    }
                }, 1000);

            } else {
                //请求广告
                ttAdNative.loadRewardVideoAd(adSlot, listener);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The failure is reported with code 0 and the exception message.
            loader.notifyFailed(requestId, 0, e.getMessage());
            CshLogger.e(TAG, "Error--e.getMessage():" + e.getMessage() + "--e.getClass().getSimpleName():" + e.getClass().getSimpleName());
        }  catch (Error e) {
            e.printStackTrace();
            // Errors are caught too, and the class name is appended to the message.
            loader.notifyFailed(requestId, 0, e.getMessage() + ":" + e.getClass().getSimpleName());
            CshLogger.e(TAG, "Error--e.getMessage():" + e.getMessage() + "--e.getClass().getSimpleName():" + e.getClass().getSimpleName());
        }

    }

    /**
     * 从展示策略中获取视频播放方向，未配置时返回2
     */
    private int getOrientation(AdShowStrategyInfo info) {
        // Returned unchanged when there is no strategy, no configs, or no matching entry.
        int position = 2;
        if (info != null && info.getStrategySettings() != null && !CollectionUtils.isEmpty(info.getStrategySettings().getConfigs())) {
            List<StrategyConfig> configs = info.getStrategySettings().getConfigs();
            for (int index = 0; index < configs.size(); index++) {
                StrategyConfig component = configs.get(index);
                // The first config whose key is the orientation key and which has a display config
                // wins; later entries are ignored.
                if (TextUtils.equals(component.getKey(), AdConstants.STRATEGY_KEY_ORIENTATION) && component.getDisplayConfig() != null) {
                    position = component.getDisplayConfig().getOrientation();
                    break;
                }
            }
        }
        return position;
    }

    /**
     * 扩展参数
     */
    private String buildMediaExtra(Context ctx, RewardVideoAdConfiguration config, String code) {
        JSONObject object = new JSONObject();
        // A new request id is generated on each call, and the reward config's user id is included.
        // extra is added only when the media extra is non-empty, which gives a JSON object with
        // three or four fields.
        JsonArrays.put(object, "reqId", RequestIdGenerator.getInstance().createRequestId(ctx, code));
        JsonArrays.put(object, "codeId", code);
        JsonArrays.put(object, "userId", config.getUserID());
        if (!TextUtils.isEmpty(config.getMediaExtra())) {
            JsonArrays.put(object, "extra", config.getMediaExtra());
        }
        return object.toString();
    }

    /**
     * No-op: the stored rewardVideoAd and the download flags are left as they are.
     */
    @Override
    public void destroy() {
    }

}
