/*
 * Splash screen view that inflates a layout holding an ad image, a logo and a skip button, styled
 * from XML attributes read in the constructor. setData supplies an optional ad image and link.
 * setAdIv sizes the image after layout so that the logo area keeps a minimum share of the height.
 * startCountDown polls every 10 ms and calls EventListener.onSkip once the wait time has passed;
 * the wait time depends on whether data is set at that moment. Clicks on the ad, skip button or
 * logo notify the listener and stop the countdown through the shared mAllowCountDown flag.
 */
package com.lanbelio.common.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @apiNote 启动页
 */
public class SplashView extends RelativeLayout {

    /**
     * url is passed to onClickImage when the ad is tapped, and splashImage is the bitmap shown in
     * the ad area.
     */
    public static class SplashData {
        public String url;
        public Bitmap splashImage;
    }

    /**
     * 默认的广告位置，当未指定广告时，显示的图片
     */
    @DrawableRes
    private int mDefaultAdRes;

    /**
     * 广告图离边框
     */
    private float mAdPadding;
    /**
     * logo 图片资源
     */
    @DrawableRes
    private int mAppLogoRes;
    /**
     * logo 离边框距离
     */
    private float mAppLogoPadding;

    @ColorInt
    private int mLogoBgColor;
    @ColorInt
    private int mSkipBtnBgColor;
    @ColorInt
    private int mSkipBtnTextColor;
    private String mSkipText;

    /**
     * 跳过按钮是否放在屏幕上侧
     */
    private boolean mSkipBtnAtTop;

    /**
     * logo 区域占整个视图高度的最小比例
     */
    private float mMinLogoPercent;

    /**
     * 设置等待时长
     */
    private int mWaitTimeWhenHasAd;
    private int mWaitTimeWhenNoAd;
    /**
     * Checked on every countdown tick. Clearing it stops the polling loop without firing onSkip.
     */
    private boolean mAllowCountDown = true;


    private ImageView mAdIv;
    private ImageView mLogoIv;
    /**
     * Being non-null chooses the longer wait time and enables ad clicks.
     */
    private SplashData mSplashData;//data
    private TextView mSkipBtn;
    private EventListener mEventListener;

    public SplashView(Context context) {
        this(context, null);
    }

    public SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Unset attributes fall back to: transparent logo background, black skip button, white
        // skip text, skip button at top, 0.3 minimum logo share, 8000 ms wait with an ad and 2000
        // ms without.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.SplashView, defStyleAttr, 0);
        mDefaultAdRes = array.getResourceId(R.styleable.SplashView_defaultAd, 0);
        mAdPadding = array.getDimension(R.styleable.SplashView_adPadding, 0);
        mAppLogoRes = array.getResourceId(R.styleable.SplashView_appLogo, 0);
        mAppLogoPadding = array.getDimension(R.styleable.SplashView_appLogoPadding, 0);
        mLogoBgColor = array.getColor(R.styleable.SplashView_appLogoBgColor,
                Color.parseColor("#00000000"));
        mSkipBtnBgColor = array.getColor(R.styleable.SplashView_skipBtnBgColor,
                Color.parseColor("#000000"));
        mSkipBtnTextColor = array.getColor(R.styleable.SplashView_skipTextColor,
                Color.parseColor("#FFFFFF"));

        mSkipText = array.getString(R.styleable.SplashView_skipText);
        mSkipBtnAtTop = array.getBoolean(R.styleable.SplashView_skipBtnAtTop, true);
        mMinLogoPercent =
                array.getFraction(R.styleable.SplashView_minLogoPercent, 1, 1, 0.3f);
        mWaitTimeWhenHasAd = array.getInteger(R.styleable.SplashView_waitTimeWhenHasAd, 8000);
        mWaitTimeWhenNoAd = array.getInteger(R.styleable.SplashView_waitTimeWhenNoAd, 2000);
        // Recycled only after all attributes are read, since the TypedArray cannot be used
        // afterwards.
        array.recycle();
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_splash, this, true);
        mAdIv = findView(R.id.iv_ad);
        mLogoIv = findView(R.id.iv_logo);
        mSkipBtn = findView(R.id.skip_btn);

        // Dimension paddings are floats and are truncated to whole pixels.
        mAdIv.setPadding((int) mAdPadding,
                (int) mAdPadding,
                (int) mAdPadding,
                (int) mAdPadding);

        mLogoIv.setPadding((int) mAppLogoPadding,
                (int) mAppLogoPadding,
                (int) mAppLogoPadding,
                (int) mAppLogoPadding);
        // The default ad is shown before any setData call. The resource must be a BitmapDrawable,
        // or the cast fails.
        if (mDefaultAdRes != 0) {
            Bitmap bitmap =
                    ((BitmapDrawable) ResourcesCompat.getDrawable(getResources(), mDefaultAdRes,
                            null)).getBitmap();
            setAdIv(bitmap);
        }
        if (mAppLogoRes != 0) {
            mLogoIv.setImageResource(mAppLogoRes);

        }
        mLogoIv.setBackgroundColor(mLogoBgColor);

        // mutate() gives this button its own drawable state, so setColor does not change other
        // users of bg_skip_btn.
        GradientDrawable shape =
                (GradientDrawable) ResourcesCompat.getDrawable(getResources(),
                        R.drawable.bg_skip_btn, null).mutate();
        shape.setColor(mSkipBtnBgColor);
        mSkipBtn.setBackgroundDrawable(shape);
        mSkipBtn.setTextColor(mSkipBtnTextColor);
        mSkipBtn.setText(mSkipText);

        RelativeLayout.LayoutParams layoutParams =
                (LayoutParams) mSkipBtn.getLayoutParams();

        // The position rule is added to the existing layout params, which must already be
        // RelativeLayout params from the inflated layout.
        if (mSkipBtnAtTop) {
            layoutParams.addRule(ALIGN_PARENT_TOP);
        } else {
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        }
        mSkipBtn.setLayoutParams(layoutParams);
        // Ad clicks are ignored until both a listener and data are set, because the click reports
        // mSplashData.url.
        mAdIv.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (mEventListener != null && mSplashData != null) {
                    mEventListener.onClickImage(mSplashData.url);
                    cancelCountDown();
                }

            }
        });
        // The skip button and the logo share one handler. The countdown is cancelled only when a
        // listener exists.
        OnClickListener listener = new OnClickListener() {
            @Override public void onClick(View v) {
                if (mEventListener != null) {
                    mEventListener.onSkip();
                    cancelCountDown();
                }
            }
        };
        mSkipBtn.setOnClickListener(listener);
        mLogoIv.setOnClickListener(listener);

    }

    private <T extends View> T findView(@IdRes int id) {
        return (T) findViewById(id);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public interface EventListener {

        void onClickImage(String uri);

        void onSkip();
    }

    public void setData(SplashData splashData) {
        mSplashData = splashData;
        if (mSplashData != null) {
            setAdIv(mSplashData.splashImage);
            mSkipBtn.setVisibility(VISIBLE);
        } else {
            // Without data the skip button is hidden, and the countdown uses the shorter no-ad
            // wait.
            mSkipBtn.setVisibility(INVISIBLE);
        }
    }

    private void setAdIv(final Bitmap bm) {
        if (bm != null) {
            // Posting defers the sizing until the view has been laid out, so getWidth and
            // getHeight reflect its real size.
            this.post(new Runnable() {
                @Override public void run() {
                    int actualWidth = bm.getWidth();
                    int height = bm.getHeight();
                    // Scales the bitmap's height to the view width, then caps it. For example, a
                    // 1080x1920 view and a 1080x1920 bitmap give 1920, which is capped to 1920 ×
                    // 0.7 = 1344 with the default 0.3 share.
                    int expectHeight = SplashView.this.getWidth() * height / actualWidth;
                    if (expectHeight > SplashView.this.getHeight() * (1 - mMinLogoPercent)) {
                        expectHeight = (int) (SplashView.this.getHeight() * (1 - mMinLogoPercent));
                    }
                    ViewGroup.LayoutParams params = mAdIv.getLayoutParams();
                    params.width = LayoutParams.MATCH_PARENT;
                    params.height = expectHeight;
                    mAdIv.setLayoutParams(params);
                    mAdIv.setImageBitmap(bm);
                }
            });

        }
    }

    /**
     * Each call sets the flag again and starts a new polling chain on the calling thread's Looper
     * through Handler.
     */
    public void startCountDown() {
        mAllowCountDown = true;
        final long l = System.currentTimeMillis();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                long now = System.currentTimeMillis();
                // Elapsed time is measured from the start of this call, not from the previous
                // tick.
                long distinctTime = now - l;
                if (mAllowCountDown) {
                    // mSplashData is read on each tick, so setData during the countdown changes
                    // which wait time applies. onSkip fires once, and then the chain ends.
                    if (mSplashData == null && distinctTime >= mWaitTimeWhenNoAd) {
                        if (mEventListener != null) {
                            mEventListener.onSkip();
                        }
                    } else if (mSplashData != null && distinctTime >= mWaitTimeWhenHasAd) {
                        if (mEventListener != null) {
                            mEventListener.onSkip();
                        }
                    } else {
                        // Reschedules the same Runnable every 10 ms until a wait time is reached
                        // or the flag is cleared.
                        handler.postDelayed(this, 10);
                    }
                }
            }
        }, 10);
    }

    private void cancelCountDown() {
        // Only the flag changes here. The next pending tick sees it and stops without calling
        // onSkip.
        mAllowCountDown = false;
    }
}
