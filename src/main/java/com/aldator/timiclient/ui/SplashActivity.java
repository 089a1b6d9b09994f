/*
 * Runs the launch screen: after the privacy dialog is accepted, it either goes straight on to the
 * main or gesture-password screen, plays a third-party splash ad, or shows a self-hosted ad stored
 * as JSON in preferences. init schedules a 5500 ms close runnable as a fallback that jumps on and
 * finishes. onPause, onDestroy and the self-hosted path remove that runnable. canJumpImmediately
 * and canJumpNormal are false while the activity is paused, so a jump requested in the background
 * is held back and done in onResume. When started with is_back true, it only plays the third-party
 * ad from onResume and finishes without jumping.
 */
package com.aldator.timiclient.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.taltetro.ad.sdk.adtype.CshSplashAd;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.listener.CshSplashListener;
import com.google.gson.Gson;
import com.lanbelio.common.components.SplashView;
import com.lanbelio.io.IoUtils;
import com.lanbelio.network.NetworkUtils;
import com.lanbelio.rxjava.SimpleSingleObserver;
import com.aldator.timiclient.AnalyticsReporter;
import com.aldator.timiclient.R;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.UrlRouter;
import com.aldator.timiclient.accountLock.BootCountPsdActivity;
import com.aldator.timiclient.callback.EmptyResultSubscriber;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.network.DataSyncRepository;
import com.aldator.timiclient.network.model.ResponseAd;
import com.aldator.timiclient.network.model.ResponseConfig;
import com.aldator.timiclient.service.AdService;
import com.aldator.timiclient.service.PrivacyService;
import com.aldator.timiclient.service.UserSession;
import com.aldator.timiclient.utils.AppUtils;
import com.aldator.timiclient.utils.permission.PermissionHelper;
import com.aldator.timiclient.utils.permission.PermissionInterface;

import java.io.File;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SplashActivity extends BaseActivity implements View.OnClickListener, PermissionInterface {

    private ViewGroup mRootView;
    /**
     * Written on the io thread while the stored ad is parsed, then read on the main thread when
     * clicks, skips and shows are reported.
     */
    private ResponseAd responseAd;
    /**
     * Milliseconds; given to the third-party ad and scaled by 1.1 for the close fallback.
     */
    final long DURATION_AD = 5000;
    /**
     * Stays -1 for logged-in users, which never equals 0 or 4, so they always take the third-party
     * branch when it is enabled.
     */
    private int startUpCount = -1;
    private TextView tvAdblock;
    private TextView tvAgAdblock;
    private ViewGroup mVAdContainer;
    private CshSplashAd mSplash;
    private Handler handler = new Handler();
    private Runnable close;
    /**
     * False while paused; gates generalJump in the self-hosted error and skip paths.
     */
    private boolean canJumpNormal = true;
    /**
     * Lets back mode load the third-party ad only on the first onResume.
     */
    private boolean isBackResumed = true;
    private boolean isBack;
    /**
     * Set once the third-party ad is on screen; from then on onKeyDown swallows the back key.
     */
    private boolean isAdShow;
    private PermissionHelper mPermissionHelper;

    /**
     * With b true the splash only plays the third-party ad and closes back to the caller, with no
     * jump to the main screen.
     */
    public static void invoke(Activity context, boolean b) {
        Intent i = new Intent(context, SplashActivity.class);
        i.putExtra("is_back", b);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        isBack = getIntent().getBooleanExtra("is_back", false);
        // mRootView and mVAdContainer hold the same ad_container view; the self-hosted SplashView
        // is added to it and the third-party ad renders into it.
        mRootView = (ViewGroup) $(R.id.ad_container);
        tvAdblock = (TextView) findViewById(R.id.tv_adblock);
        tvAgAdblock = (TextView) findViewById(R.id.tv_ag_adblock);
        tvAdblock.setOnClickListener(this);
        tvAgAdblock.setOnClickListener(this);
        mVAdContainer = (ViewGroup) findViewById(R.id.ad_container);
        // All startup work waits for the dialog: rejecting finishes without any jump, agreeing
        // runs init.
        PrivacyService.getInstance().showPrivacyDialog(this, new PrivacyService.OnShowListener() {
            @Override
            public void onAgree() {
                init();
                // The application SDK setup runs here only when isPrivacyAccepted still returns
                // false after agreement.
                if(!PrivacyService.getInstance().isPrivacyAccepted()) {
                    TimiApplication.getInstance().initSDK();
                }
            }

            @Override
            public void onReject() {
                finish();
            }
        });
    }

    /**
     * Bumps the start-up count before the branch reads it, and arms the close fallback first so
     * every path has a way out.
     */
    private void init() {
        increaseStartUpCount();
        initClose();
        // Back mode does nothing here; onResume loads the ad instead.
        if (!isBack) {
            ResponseConfig config = UserSession.getInstance().getUserConfig();
            // The reviewing and ad-block branches jump and finish at once; the close runnable is
            // then removed in onDestroy or returns on its isFinishing check.
            if (UserSession.getInstance().isReviewing()) {
                Log.i("DDDD", "isReviewing");
                showToast("审核中");
                generalJump();
                finish();
            } else if (UserSession.getInstance().isAdBlockEnabled()) {
                showToast("已去广告服务");
                Log.i("DDDD", "noAD");
                generalJump();
                finish();
            }else if (AdService.isThirdAdEnabled()&&!UserSession.getInstance().isAdBlockEnabled()&& startUpCount != 0 && startUpCount != 4){//第一、五次不走第三方广告
                showToast("loadAdOrder："+config.loadAdOrder);
                showAgAd(true);
                Log.i("DDDD", "thirddAD："+config.loadAdOrder);
            } else {
                Log.i("DDDD", "selfAD");
                // The self-hosted path ends through the SplashView callbacks or onError, so the
                // fallback timer is dropped.
                if (close != null) {
                    handler.removeCallbacks(close);
                }
                showCurrentAd();
                // Refreshes the stored ad for a later launch while the current one is displayed.
                loadNextAdData();
            }
        }
    }

    private void initClose() {
        // 5000 * 1.1 gives a 5500 ms fallback, a little longer than the ad duration.
        handler.postDelayed(close = new Runnable() {
            @Override
            public void run() {
                if(isFinishing()) {
                    return;
                }
                if (!isBack) {
                    generalJump();
                }
                finish();
            }
        }, (long) (DURATION_AD * 1.1d));
    }

    private void showCurrentAd() {
        // getSplashAd is read on the calling thread when just is built; observeOn moves parsing,
        // the file decode and the preference write to the io scheduler.
        Observable
                .just(PrefsManager.getInstance().getSplashAd())
                .observeOn(Schedulers.io()) // 切到IO开始网络请求
                .map(new Func1<String, SplashView.SplashData>() {
                    public SplashView.SplashData parseSplashData(String s) {
                        Gson g = new Gson();
                        // An empty stored ad throws so the subscriber's onError jumps straight on.
                        if (TextUtils.isEmpty(s)) throw new RuntimeException();
                        responseAd = g.fromJson(s, ResponseAd.class); // [异常] 解析Gson
                        // showTimes is incremented and saved before the image check, so it also
                        // rises on launches where the image is missing.
                        responseAd.showTimes += 1;
                        String adString = new Gson().toJson(responseAd);
                        PrefsManager.getInstance().setSplashAd(adString);
                        SplashView.SplashData data = new SplashView.SplashData();
                        // The picture comes from cacheDir/ad.png. If it is absent or cannot be
                        // decoded, it is downloaded into that file and this launch shows nothing.
                        data.splashImage = BitmapFactory.decodeFile(new File(TimiApplication.appContext.getCacheDir(), "ad.png").getAbsolutePath());
                        if (data.splashImage == null) {
                            // 图片未缓存：下载缓存后本次不显示
                            NetworkUtils.get(responseAd.image)
                                    .subscribe(new SimpleSingleObserver<byte[]>() {
                                        @Override
                                        public void onSuc(byte[] bytes) {
                                            super.onSuc(bytes);
                                            IoUtils.output(
                                                    new File(TimiApplication.appContext.getCacheDir(), "ad.png"),
                                                    bytes
                                            );
                                        }
                                    });
                            // Throwing right after starting the download sends the flow to
                            // onError, which jumps on without waiting for the download.
                            throw new RuntimeException();
                        } else {
                            data.url = responseAd.link;
                            return data;
                        }
                    }

                    @Override
                    public SplashView.SplashData call(String data) {
                        return parseSplashData(data);
                    }
                }) // 转换数据
                .observeOn(AndroidSchedulers.mainThread()) // 切到主线程去显示图片
                .subscribe(new EmptyResultSubscriber<SplashView.SplashData>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // finish runs even when paused; only the jump waits on canJumpNormal.
                        if (canJumpNormal) generalJump();
                        finish();
                    }

                    @Override
                    public void onSuccess(SplashView.SplashData bitmap) {
                        super.onSuccess(bitmap);
                        instanceSplashView(bitmap);
                    }
                });
    }

    private void instanceSplashView(SplashView.SplashData bitmap) {
        SplashView sv = (SplashView) LayoutInflater
                .from(this).inflate(R.layout.sv_ad, mRootView, false);
        // -1 for width and height is MATCH_PARENT, so the ad fills the container.
        mRootView.addView(sv, -1, -1);

        sv.setEventListener(new SplashView.EventListener() {
            @Override
            public void onClickImage(String url) {
                // The main screen is started before the link, so the web page opens above it; this
                // jump is not gated by canJumpNormal.
                generalJump();
                jumpToWebPageActivity(url);
                if (responseAd != null) {
                    AnalyticsReporter.reportResponseAdClick(TimiApplication.appContext, responseAd, "开屏");
                }
                finish();
            }

            @Override
            public void onSkip() {
                // Skipping while paused only finishes; the jump is left out.
                if (canJumpNormal)
                    generalJump();
                finish();
                AnalyticsReporter.reportResponseAdSkip(TimiApplication.appContext, responseAd, "开屏");
            }
        });
        sv.setVisibility(View.VISIBLE);
        sv.setData(bitmap);
        sv.startCountDown();
        AnalyticsReporter.reportResponseAdShow(TimiApplication.appContext, responseAd, "开屏");
    }

    /**
     * The sync result is discarded through EmptyResultSubscriber.
     */
    private void loadNextAdData() {
        DataSyncRepository
                .getInstance()
                .syncAd()
                .subscribe(new EmptyResultSubscriber());
    }

    private void jumpToWebPageActivity(String url) {
        if (!TextUtils.isEmpty(url)) {
            UrlRouter.openWithFallback(this, url, "开屏广告");
        }
    }

    /**
     * No-op once isJumped is set by the ad-removal button, which has already opened its own
     * screens. A set gesture password routes through BootCountPsdActivity with the "spalsh" extra.
     */
    private void generalJump() {
        if (!isJumped) {
            Intent intent1 = new Intent();
            if (!TextUtils.isEmpty(UserSession.getInstance().getGesturePassword())) {
                intent1.setClass(this, BootCountPsdActivity.class);
                intent1.putExtra("spalsh", true);
            } else {
                intent1.setClass(this, MainActivity.class);
            }
            startActivity(intent1);
        }
    }

    /**
     * Only counts logged-out starts. A changed version code restarts at 0; otherwise the stored
     * count is used. The stored value becomes count + 1: after an upgrade this launch uses 0 and
     * stores 1, the next uses 1 and stores 2.
     */
    private void increaseStartUpCount() {
        if (!UserSession.getInstance().isLoggedIn()) {
            if (AppUtils.getVersionCode() != PrefsManager.getInstance().getLastStartUpVersion()) {
                Log.i("DDDD","splash:"+AppUtils.getVersionCode()+"---"+PrefsManager.getInstance().getLastStartUpVersion());
                PrefsManager.getInstance().setLastStartUpVersion(AppUtils.getVersionCode());
                startUpCount = 0;
            } else {
                startUpCount = PrefsManager.getInstance().getStartUpCount();
            }
            Log.i("DDDD", "splash-count:" + startUpCount);
            PrefsManager.getInstance().setStartUpCount(startUpCount + 1);
        }
    }

    /**
     * Any earlier instance is destroyed first, since back mode and both permission callbacks can
     * call this again.
     */
    private void showAgAd(boolean show) {
        if (mSplash != null) {
            mSplash.destroy();
        }
        AdConfiguration adConfig = new AdConfiguration.Builder().setCodeId("1001082").build();
        mSplash = new CshSplashAd(mVAdContainer, adConfig, DURATION_AD);
        mSplash.addListener(new CshSplashListener() {

            // Dismissal and failure end the same way: back mode just finishes, otherwise adJump
            // decides whether to leave now or on resume.
            @Override
            public void onDismissed() {
                Log.i("DDDD", "onDismissed----second--->");
                if (isBack) {
                    finish();
                } else {
                    adJump();
                }
            }

            @Override
            public void onAdTick(int second) {
                Log.i("DDDD", "onADTick----second--->");
            }

            @Override
            public void onAdExposure() {
                AnalyticsReporter.reportAdExposure(TimiApplication.appContext, new Object[]{"type", "开屏广告"});
            }

            @Override
            public void onAdShown() {
                // Also switches the ad-removal button background while the third-party ad is
                // visible.
                isAdShow = true;
                tvAgAdblock.setBackgroundResource(R.drawable.bg_text_pay_ag_adblock);
                AnalyticsReporter.reportAdShow(TimiApplication.appContext, new Object[]{"type", "开屏广告"});
                Log.i("DDDD", "onAdShown----second--->");
            }

            @Override
            public void onAdClick() {
                AnalyticsReporter.reportAdClick(TimiApplication.appContext, new Object[]{"type", "开屏广告"});
                Log.i("DDDD", "onAdClick----second--->");
            }

            @Override
            public void onFailed(int i, String s) {
                Log.i("DDDD", "onFailed----second--->" + i + ":::" + s);
                showToast("onFailed----second--->" + i + ":::" + s);
                if (isBack) {
                    finish();
                } else {
                    adJump();
                }
            }
        });
        mSplash.loadAd();
        AnalyticsReporter.reportAdLoad(TimiApplication.appContext, new Object[]{"type", "开屏广告"});
    }

    private void showToast(String msg) {
    }

    boolean isJumped;

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("EEEE", "onResume");
        // A jump requested while paused set canJumpImmediately true in adJump, so it is carried
        // out here. On the first resume it is still false, so nothing happens and it is armed for
        // later calls.
        if (canJumpImmediately) {
            adJump();
        }
        canJumpImmediately = true;
        canJumpNormal = true;
        if (isBack && isBackResumed) {
            isBackResumed = false;
            // Back mode loads the third-party ad only here, and only once.
            showAgAd(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("EEEE", "onPause");
        canJumpImmediately = false;
        canJumpNormal = false;
        // The close fallback is removed and not scheduled again on resume, so after a pause the ad
        // callbacks alone end the screen.
        if (close != null) {
            handler.removeCallbacks(close);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("EEEE", "onDestroy");
        if (mSplash != null) {
            mSplash.destroy();
        }
        if (close != null) {
            handler.removeCallbacks(close);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isOpenInit() {
        // Reports whether the privacy policy has been accepted.
        return PrivacyService.getInstance().isPrivacyAccepted();
    }

    @Override
    public int getPermissionsRequestCode() {
        return 1000;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    public void requestPermissionsSuccess() {
        // Success and failure both load the third-party ad, so the permission outcome never blocks
        // it.
        showAgAd(true);
    }

    @Override
    public void requestPermissionsFail() {
        showAgAd(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_adblock://广告去除跳转
            case R.id.tv_ag_adblock://广告去除跳转
                // Marks the navigation as done so a later generalJump from the timer or skip opens
                // nothing more.
                isJumped = true;
                blockAdNext(this);
                break;
        }
    }

    public void blockAdNext(Activity context) {
        Intent intent1 = new Intent();
        if (!TextUtils.isEmpty(UserSession.getInstance().getGesturePassword())) {
            intent1.setData(Uri.parse("timi://service_store"));
            intent1.setClass(context, MainActivity.class);
            context.startActivity(intent1);

            intent1 = new Intent();
            intent1.setClass(context, BootCountPsdActivity.class);
            intent1.putExtra("spalsh", true);
            context.startActivity(intent1);
        } else {
            intent1.setClass(context, MainActivity.class);
            context.startActivity(intent1);
            UrlRouter.open(context, "timi://service_store");
        }
        AnalyticsReporter.reportRemoveAdClick(TimiApplication.appContext);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed only after the third-party ad has shown; before that it behaves
        // normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && isAdShow) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 广告点击是否立即跳转
     */
    public boolean canJumpImmediately = false;

    /**
     * 广告跳转
     */
    private void adJump() {
        // Does nothing once finishing. In the foreground with a gesture password, MainActivity
        // starts first and BootCountPsdActivity last, so the password screen is on top.
        if (!isFinishing()) {
            if (canJumpImmediately) {
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(UserSession.getInstance().getGesturePassword())) {
                    Intent mainIntent1 = new Intent();
                    mainIntent1.setClass(this, MainActivity.class);
                    intent.setClass(this, BootCountPsdActivity.class);
                    intent.putExtra("spalsh", true);
                    startActivity(mainIntent1);
                } else {
                    intent.setClass(this, MainActivity.class);
                }
                startActivity(intent);
                finish();
            } else {
                // In the background it only arms the flag; onResume then sees it true and makes
                // the jump.
                canJumpImmediately = true;
            }
        }
    }
}
