/*
 * Plays a video feed ad through a CshTemplateVideoPlayer and turns player events into tracking
 * requests, optional calls to a CshVideoAdListener, and close or render-failure notices to the
 * base listener. initViews finds the player and hides the main layout; bindData shows it,
 * registers this view for player events and starts playback with autoplay. Each tracking URL list
 * from the ad item passes through reportTrackingUrls, which fills video macros from the player's
 * current state, so videoCompleted is updated before the matching report. Player clicks can pause
 * playback and set a flag that resumes it when the window becomes visible again.
 */
package com.taltetro.ad.sdk.third.csh.template;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.APIThirdCallback;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.Marker;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.net.Request;
import com.taltetro.ad.sdk.listener.CshVideoAdListener;
import com.taltetro.ad.sdk.third.csh.view.AdFeedTemplateView;
import com.taltetro.ad.sdk.util.ActivityUtils;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.CollectionUtils;
import com.taltetro.ad.sdk.util.CshLogger;
import com.taltetro.ad.sdk.util.MacroUtil;
import com.taltetro.ad.sdk.view.CshTemplateVideoPlayer;

import java.util.List;

public class TemplateVideo extends AdFeedTemplateView implements CshTemplateVideoPlayer.OnTemplateVideoLisenter {

    private static final String TAG = TemplateVideo.class.getSimpleName();
    private CshTemplateVideoPlayer videoPlayer;
    /**
     * Set only when a click pauses a playing video, and cleared only when
     * onWindowVisibilityChanged resumes it.
     */
    private boolean resumeOnWindowShow;//onWindowVisibilityChanged是否继续播放
    /**
     * Chooses between total duration and current position for the end-time macro and sets the
     * last-frame flag; it is set on completion and cleared on start and error.
     */
    private boolean videoCompleted;//视频播放完成
    /**
     * May stay null; every use checks it first.
     */
    private CshVideoAdListener videoAdListener;//视频回调接口

    public TemplateVideo(Context context, AdItem adItem, String codeId, AdConfiguration adConfig, int adCount, AdShowStrategyInfo strategyInfo) {
        super(context, adItem, codeId, adConfig, adCount, strategyInfo);
    }

    @Override
    protected void initViews() {
        View promotionView = LayoutInflater.from(context).inflate(R.layout.csh_template_video, this);
        videoPlayer = (CshTemplateVideoPlayer) promotionView.findViewById(R.id.vp_video_player);
        mainLayout = (LinearLayout) promotionView.findViewById(R.id.ll_main_layout);
        mainLayout.setVisibility(GONE);
        //设置点击监听
        videoPlayer.setPositionTouchListener(this);
    }

    @Override
    public void bindData() {
        // Unlike the image templates, the layout is shown at once, before the player has loaded
        // anything.
        mainLayout.setVisibility(VISIBLE);
        //设置视频播放回调
        videoPlayer.setOnVideoLisenter(this);
        //设置视频加载,自动播放
        videoPlayer.setUp(adItem, true);
    }

    /**
     * 释放视频播放器
     */
    @Override
    public void release() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * 视频播放监听器
     */
    @Override
    public void setVideoAdListener(CshVideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    @Override
    public void onPlayStart() {
        // A toast warns about data use whenever the network type from ActivityUtils is anything
        // other than 100.
        if (ActivityUtils.getNetworkType(context) != 100) {
            Toast.makeText(context, "注意流量消耗", Toast.LENGTH_SHORT).show();
        }
        // Cleared before the start report, so end-time macros use the current position rather than
        // the total duration.
        videoCompleted = false;
        if (null != videoAdListener) {
            videoAdListener.onVideoStart();
        }
        //视频开始回调
        reportTrackingUrls(context, adItem.getPlayStart());
    }

    @Override
    public void onPlayComplete() {
        videoCompleted = true;
        if (videoAdListener != null) {
            videoAdListener.onVideoComplete();
        }
        //视频播放结束回调
        reportTrackingUrls(context, adItem.getPlayEnd());
    }

    @Override
    public void onPlayEnd() {
        //视频关闭回调
        reportTrackingUrls(context, adItem.getCloseLinear());
        // The close URLs are reported before release, so their end-time macro still reads the
        // player's position; the base listener hears onClose only after release.
        videoPlayer.release();
        if(listener!=null){
            listener.onClose(this);
        }
    }

    @Override
    public void onVideoError(int code, String msg) {
        videoCompleted = false;
        if (videoAdListener != null) {
            videoAdListener.onVideoError(code, msg);
        }
    }

    @Override
    public void handlePlayerClick(int type, View v) {
        if (!ActivityUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // The base click handling runs only when the network check passes; with no network the
        // click is dropped after the toast.
        super.onClick(v);
        //暂停视频播放,在onWindowVisibilityChanged方法恢复播放
        if (type == 1 && videoPlayer != null && videoPlayer.isPlaying()) {
            resumeOnWindowShow = true;
            videoPlayer.pause();
        }
    }

    @Override
    public void onAdClick() {
        // Click reporting is skipped when either the strategy info or the ad item is null.
        if (strategyInfo != null && adItem != null) {
            // 视频上报点击
            AdClickHelper.reportClick(context, AdConstants.EVENT_VIDEO_CLICK, strategyInfo.getCodeId(), adItem.getAdId());
        }
    }

    @Override
    public void onPlayPause() {
        if (videoAdListener != null) {
            videoAdListener.onVideoPause();
        }
    }

    @Override
    public void onFirstQuartile() {
        //视频第一个四分点
        reportTrackingUrls(context, adItem.getFirstQuartile());
    }

    @Override
    public void onMidpoint() {
        //视频中间点
        reportTrackingUrls(context, adItem.getMidpoint());
    }

    @Override
    public void onThirdQuartile() {
        //视频第三个四分点
        reportTrackingUrls(context, adItem.getThirdQuartile());
    }

    @Override
    public void onPlayerError(int errorType, String msg) {
        // Player errors reach the base listener as render failures, while onVideoError only
        // informs the video listener.
        if (listener != null) {
            listener.onRenderFail(this,errorType, msg);
        }
    }

    @Override
    public void onExposure() {
        // The exposed flag makes repeated calls send nothing after the first report while it stays
        // set.
        if (!exposed) {
            exposed = true;
            reportExposure();//发送曝光监测
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        CshLogger.e(TAG, "onVisibilityChanged--visibility--->" + visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        CshLogger.e(TAG, "onWindowVisibilityChanged--visibility--->" + visibility);
        // Resuming needs both the flag from a click pause and a visible window; if the player has
        // completed, the flag is left set and the video is not resumed.
        if (visibility == VISIBLE && resumeOnWindowShow) {
            if (null != videoPlayer && !videoPlayer.completed) {
                resumeOnWindowShow = false;
                videoPlayer.resume();
            }
        }
    }

    /**
     * Null or empty lists send nothing. For each URL, the video macros below are filled only when
     * the player exists; MacroUtil then replaces the remaining macros, and one tracking request is
     * sent per URL.
     */
    private void reportTrackingUrls(Context context, List<String> urls) {
        if (CollectionUtils.isEmpty(urls)) {
            return;
        }
        for (String url : urls) {
            if (null != videoPlayer) {
                if (url.contains("__VIDEO_TIME__")) {
                    // Total duration is divided by 1000 with integer division, so 15500 becomes
                    // 15.
                    url = url.replace("__VIDEO_TIME__", String.valueOf(videoPlayer.getTotalDuration() / 1000));
                }
                if (url.contains("__BEGIN_TIME__")) {
                    url = url.replace("__BEGIN_TIME__", "0");
                }
                if (url.contains("__END_TIME__")) {
                    // After completion the end time is the total duration; otherwise it is the
                    // current position, so a position of 7800 becomes 7.
                    url = url.replace("__END_TIME__", videoCompleted ? String.valueOf(videoPlayer.getTotalDuration() / 1000) : String.valueOf(videoPlayer.getCurrentPosition() / 1000));
                }
                if (url.contains("__PLAY_FIRST_FRAME__")) {
                    url = url.replace("__PLAY_FIRST_FRAME__", "1");
                }
                if (url.contains("__PLAY_LAST_FRAME__")) {
                    // The last-frame value is 1 only between onPlayComplete and the next start or
                    // error.
                    url = url.replace("__PLAY_LAST_FRAME__", videoCompleted ? String.valueOf(1) : String.valueOf(0));
                }
                if (url.contains("__PLAY_SCENE__")) {
                    url = url.replace("__PLAY_SCENE__", "1");
                }
                if (url.contains("__PLAY_TYPE__")) {
                    url = url.replace("__PLAY_TYPE__", videoPlayer.playType);
                }
                if (url.contains("__PLAY_BEAVIOR__")) {
                    url = url.replace("__PLAY_BEAVIOR__", videoPlayer.playBehavior);
                }
                if (url.contains("__PLAY_STATUS__")) {
                    url = url.replace("__PLAY_STATUS__", "0");
                }
            }
            // Success and plain error responses are ignored; only request failures lead to
            // retries.
            AdClickHelper.requestTracking(context, MacroUtil.replaceMacros(url, null, this, context), new APIThirdCallback<Marker>() {
                @Override
                public void onSuccess(Marker data) {
                }

                @Override
                public void onError(int code, String errMsg) {
                }

                @Override
                public void onRequestFailed(int code, String errMsg, Request request) {
                    // 失败后最多重试3次
                    if (request != null && request.getRetryCount() < 3) {
                        request.retry();
                    }
                }
            });
        }
    }
}
