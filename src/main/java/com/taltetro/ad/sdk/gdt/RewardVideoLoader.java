/*
 * Loads a rewarded video from the com.qq.e SDK and lets the caller play it later through a
 * GDTRewardVideoHandler. loadAd validates the context, the Activity type and a
 * RewardVideoAdConfiguration, skips destroyed or finishing activities, and then takes the channel
 * ids from a cached app response or a network request before calling loadRewardVideo.
 * loadRewardVideo creates a RewardVideoAD whose listener forwards each SDK event to BaseAdLoader
 * and reports it through AdClickHelper or AdEventLogger. The videoLoaded flag and the
 * rewardVideoAD field are shared by loadRewardVideo, onADLoad and the handler's onPlay, which
 * plays only an ad that is loaded, not yet shown and not about to expire.
 */
package com.taltetro.ad.sdk.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltetro.ad.sdk.base.BaseAdLoader;
import com.taltetro.ad.sdk.config.RewardVideoAdConfiguration;
import com.taltetro.ad.sdk.http.APICallback;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.app.AppInfo;
import com.taltetro.ad.sdk.http.bean.app.AppResponse;
import com.taltetro.ad.sdk.log.AdEventLogger;
import com.taltetro.ad.sdk.third.AdChannel;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.CshLogger;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * 广点通激励视频广告加载
 */
public class RewardVideoLoader implements AdChannel {
    private final static String TAG = RewardVideoLoader.class.getSimpleName();

    /**
     * Replaced on each load. The play handler reads this field when it runs, so it acts on the
     * newest instance, not on the one that existed when the handler was created.
     */
    private RewardVideoAD rewardVideoAD;
    // 标志激励视频广告是否加载完成
    private boolean videoLoaded = false;

    @Override
    public void loadAd(final BaseAdLoader loader, final int requestId) {
        // context不为空、类型为activity、广告配置有效时才能发送load请求
        Context context = loader.getContext();
        // The checks run in order and the first failure decides the code: null context 2003,
        // non-Activity 2001, null configuration 2005, wrong configuration type 2006.
        if (context == null) {
            // 没有上下文环境
            loader.notifyFailed(requestId, 2003, "");
        } else if (!(loader.getContext() instanceof Activity)) {
            // 传递的不是一个activity
            loader.notifyFailed(requestId, 2001, "");
        } else if (loader.getAdConfiguration() == null) {
            // 广告配置为Null
            loader.notifyFailed(requestId, 2005, "");
        } else if (!(loader.getAdConfiguration() instanceof RewardVideoAdConfiguration)) {
            loader.notifyFailed(requestId, 2006, "使用RewardVideoAdConfiguration 代替AdConfiguration");
        } else {
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices check only
            // isFinishing. In both cases only a log line is written and the loader receives no
            // callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                CshLogger.e(TAG, "ErrorMsg:activity is destroyed");
            } else if (activity.isFinishing()) {
                CshLogger.e(TAG, "");
            } else {
                // 获取缓存内容，如果没获取到进行接口请求内容进行广告加载，获取到执行本地广告展示不请求
                AppResponse appResponse = AdClickHelper.getCachedAppResponse(loader.getContext(), requestId, loader.getAdConfiguration().getCodeId());
                if (appResponse != null && appResponse.getAppInfo() != null && !TextUtils.isEmpty(appResponse.getAppInfo().getChannelCodeId()) && !TextUtils.isEmpty(appResponse.getAppInfo().getChannelAppId())) {
                    loadRewardVideo(loader, requestId, appResponse.getAppInfo().getChannelCodeId(), appResponse.getAppInfo().getChannelAppId(), loader.getAdConfiguration().getCodeId(), appResponse.getAppInfo());
                } else {
                    AdClickHelper.requestAppResponse(loader.getContext(), requestId, loader.getAdConfiguration().getCodeId(), new APICallback<AppResponse>() {
                        @Override
                        public void onResponse(String string, AppResponse o) {
                            super.onResponse(string, o);
                            AppInfo appInfo = o.getAppInfo();
                            if (appInfo != null && !TextUtils.isEmpty(appInfo.getChannelCodeId()) && !TextUtils.isEmpty(appInfo.getChannelAppId())) {
                                // The key is codeId joined with requestId, the same scheme the
                                // banner loader uses. Only responses that carry both channel ids
                                // are cached.
                                AdClickHelper.cacheAppResponse(loader.getContext(), loader.getAdConfiguration().getCodeId() + requestId, string);
                                loadRewardVideo(loader, requestId, appInfo.getChannelCodeId(), appInfo.getChannelAppId(), loader.getAdConfiguration().getCodeId(), appInfo);
                            } else {
                                loader.notifyFailed(requestId, 2002, "");
                            }
                        }

                        @Override
                        public void onSuccess(AppResponse appResponse) {
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            loader.notifyFailed(requestId, code, message);
                        }
                    });
                }
            }
        }
    }

    private void loadRewardVideo(final BaseAdLoader loader, final int requestId, final String channelCodeId, final String channelAppId, final String codeId, final AppInfo appInfo) {
        try {
            // 广点通广告渠道
            // 激励视频广告
            // 上下文
            final Context context = loader.getContext();
            // startTime feeds buildChannelResult on both load and error. The constructor's last
            // argument is the inverse of isVideoMuted, so sound is on unless the configuration
            // mutes it.
            final long startTime = System.currentTimeMillis();
            // 激励视频广告全局设置
            final RewardVideoAdConfiguration config = (RewardVideoAdConfiguration) loader.getAdConfiguration();
            // 设置合作的渠道
            GDTAdManager.getInstance().init(context, channelCodeId);
            /**
             * 激励视频广告：
             * @param context 上下文
             * @param posID 广告位ID
             * @param adListener 广告状态监听器
             * @param isVideoSoundEnable 视频播放是否需要播放声音
             */
            rewardVideoAD = new RewardVideoAD(context, channelAppId, new RewardVideoADListener() {
                /**
                 * 广告素材加载成功后回调，表示广告可以展示
                 */
                @Override
                public void onADLoad() {
                    // 表示广告已经加载完成
                    videoLoaded = true;
                    // The success result (flag 1) is added before reportChannelResults below, so
                    // the reported map includes it.
                    loader.addChannelResult(String.valueOf(requestId), AdClickHelper.buildChannelResult(requestId, "", 1, channelAppId, startTime, 0));
                    final GDTRewardVideoHandler gdtRewardVideoHandler = new GDTRewardVideoHandler();
                    // The handler defers playback to the caller. onPlay decides at call time
                    // whether showAD can run, based on the shared flag and the current ad.
                    gdtRewardVideoHandler.setVideoListener(new GDTRewardVideoHandler.GDTVideoListener() {
                        @Override
                        public void onPlay() {
                            if (videoLoaded && rewardVideoAD != null) {
                                if (!rewardVideoAD.hasShown()) {
                                    // Refuses to show within 1000 ms of expiry. With an expiry of
                                    // 50000 and elapsedRealtime 49200, 49200 < 49000 is false, so
                                    // error 2019 is reported instead of showing.
                                    if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - 1000)) {
                                        AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_SHOW, codeId, channelAppId, requestId, config);
                                        rewardVideoAD.showAD();
                                    } else {
                                        reportRewardVideoError(2019, "\u9488\u5bf9\u5e7f\u70b9\u901a\u6fc0\u52b1\u89c6\u9891,\u6fc0\u52b1\u89c6\u9891\u5e7f\u544a\u5df2\u8fc7\u671f!", loader, requestId, codeId, channelAppId, config);
                                    }
                                } else {
                                    reportRewardVideoError(2020, "\u9488\u5bf9\u5e7f\u70b9\u901a\u6fc0\u52b1\u89c6\u9891,\u6b64\u6761\u5e7f\u544a\u5df2\u7ecf\u5c55\u793a\u8fc7!", loader, requestId, codeId, channelAppId, config);
                                }
                            } else {
                                // A handler used before a load completes only notifies the loader
                                // through notifyRewardVideoError; unlike 2019 and 2020, no error
                                // event is reported.
                                loader.notifyRewardVideoError(requestId, 2018, "\u9488\u5bf9\u5e7f\u70b9\u901a\u6fc0\u52b1\u89c6\u9891,\u6210\u529f\u52a0\u8f7d\u5e7f\u544a\u540e\u518d\u8fdb\u884c\u5e7f\u544a\u5c55\u793a\uff01");
                            }
                        }
                    });
                    // 广点通激励广告加载成功
                    loader.notifyRewardVideoADLoad(gdtRewardVideoHandler);
                    // 上报各渠道结果
                    AdClickHelper.reportChannelResults(loader.getContext(), codeId, -2, loader.getChannelResultMap());
                    // The loaded event is reported after the loader has been given the handler.
                    AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_LOADED, codeId, channelAppId, requestId, config);
                }

                /**
                 * 视频素材缓存完成时回调
                 */
                @Override
                public void onVideoCached() {
                    // Cached is reported separately from onADLoad, which may arrive before the
                    // video file is fully stored.
                    loader.notifyRewardVideoCached();
                    AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_CACHED, codeId, channelAppId, requestId, config);
                }


                /**
                 * 广告展示时回调
                 */
                @Override
                public void onADShow() {

                }

                /**
                 * 广告曝光后回调
                 */
                @Override
                public void onADExpose() {
                    loader.notifyRewardVideoADExpose();
                    // 埋点上报
                    new AdEventLogger(loader.getContext(), codeId, channelAppId, requestId).reportExpose();
                }

                /**
                 * 激励视频发放奖励时回调
                 */
                @Override
                public void onReward(Map<String, Object> map) {
                    // The reward map is ignored. Verification is always reported as true, with 0
                    // and an empty string as its extra values.
                    loader.notifyRewardVideoVerify(true);
                    AdClickHelper.reportRewardVerify(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_VERIFY, codeId, channelAppId, requestId, config, true, 0, "");
                }

                /**
                 * 广告点击时调用
                 */
                @Override
                public void onADClick() {
                    // 激励视频点击
                    loader.notifyRewardVideoBarClick();
                    // 埋点上报
                    new AdEventLogger(loader.getContext(), codeId, channelAppId, requestId).reportClick();
                }

                /**
                 * 激励视频播放完成时回调
                 */
                @Override
                public void onVideoComplete() {
                    // Completion is only forwarded and reported; the reward itself comes through
                    // onReward.
                    loader.notifyRewardVideoComplete();
                    AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_COMPLETE, codeId, channelAppId, requestId, config);
                }

                /**
                 * 广告关闭时回调
                 */
                @Override
                public void onADClose() {
                    // Closing is forwarded and reported, but videoLoaded is left unchanged, so the
                    // shown check in onPlay is what blocks a replay.
                    loader.notifyRewardVideoClose();
                    AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_CLOSE, codeId, channelAppId, requestId, config);
                }

                @Override
                public void onError(AdError adError) {
                    int code = adError.getErrorCode();
                    CshLogger.e(TAG, "ErrorCode:" + code + "--ErrorMsg:" + adError.getErrorMsg());
                    // The failure key is requestId followed by the code, e.g. requestId 3 and code
                    // 5004 give "35004". A code of zero or below gives an empty key.
                    loader.addChannelResult(String.valueOf(requestId), AdClickHelper.buildChannelResult(requestId, code > 0 ? requestId + "" + code : "", 0, channelAppId, startTime, 0));
                    // 广点通广告加载失败
                    loader.notifyFailed(requestId, code, adError.getErrorMsg());
                    AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_ERROR, codeId, channelAppId, requestId, config);
                }
            }, !config.isVideoMuted());
            // Reset before loadAD, so a handler from an earlier load refuses to play until this
            // load's onADLoad sets it again.
            videoLoaded = false;
            rewardVideoAD.loadAD();
        } catch (Exception e) {
            e.printStackTrace();
            // Construction or load failures are reported with code 0 and the exception message,
            // and also logged with the class name.
            loader.notifyFailed(requestId, 0, e.getMessage());
            CshLogger.e(TAG, "Error--e.getMessage():" + e.getMessage() + "--e.getClass().getSimpleName():" + e.getClass().getSimpleName());
        } catch (Error e) {
            e.printStackTrace();
            // Errors add their class name to the message, giving a result such as "msg:ClassName".
            loader.notifyFailed(requestId, 0, e.getMessage() + ":" + e.getClass().getSimpleName());
            CshLogger.e(TAG, "Error--e.getMessage():" + e.getMessage() + "--e.getClass().getSimpleName():" + e.getClass().getSimpleName());
        }
    }

    /**
     * 激励视频错误全局
     *
     * @param errorCode
     * @param message
     * @param loader
     */
    private void reportRewardVideoError(int errorCode, String message, final BaseAdLoader loader, final int requestId,
                                        String codeId, String channelAppId, final RewardVideoAdConfiguration config) {
        // Used for expired or already-shown ads. It fails the request through notifyFailed and
        // also reports an error event, unlike the not-loaded case.
        loader.notifyFailed(requestId, errorCode, message);
        AdClickHelper.reportRewardVideoEvent(loader.getContext(), AdConstants.EVENT_REWARD_VIDEO_ERROR, codeId, channelAppId, requestId, config);
    }

    /**
     * Nothing is released here; rewardVideoAD and videoLoaded keep their values until the next
     * load.
     */
    @Override
    public void destroy() {
    }
}
