/*
 * Marquee-style feed template built from one GDT native ad. The constructor inflates the layout
 * and sizes the image area from the template width, bindAd loads the ad image and binds the ad to
 * the container, and SDK exposure, click and error events are passed to the AdTemplateListener.
 * setListener should come before bindAd, since the missing-ad failure is only reported to a
 * listener already set, while later events read the field when they fire; destroy releases the ad
 * data.
 */
package com.taltetro.ad.sdk.gdt;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.listener.AdTemplateListener;
import com.taltetro.ad.sdk.util.DensityUtil;
import com.taltetro.ad.sdk.util.ScreenUtil;
import com.taltetro.ad.sdk.util.imageload.IImageLoader;
import com.taltetro.ad.sdk.util.imageload.ImageLoader;
import com.taltetro.ad.sdk.view.CshGifView;
import com.taltetro.ad.sdk.view.CshRoundImageView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GdtFeedMarqueeTemplateView extends FrameLayout {
    private static final String TAG = GdtFeedMarqueeTemplateView.class.getSimpleName();
    public Context context;
    //gdt ad 元素
    public NativeUnifiedADData nativeAd;
    public AdTemplateListener listener;
    public AdConfiguration adConfiguration;

    /**
     * Leaves nativeAd and imageLoader null and inflates nothing, so bindAd on such an instance
     * only reports a render failure.
     */
    public GdtFeedMarqueeTemplateView(@NonNull Context context) {
        super(context);
    }

    protected boolean templateReady = false;
    protected CshRoundImageView roundImageView;
    protected ImageLoader imageLoader;
    private LinearLayout mainLayout;
    private RelativeLayout imageLayout;
    private TextView titleView;
    private NativeAdContainer adContainer;
    private CshGifView gifView;
    private View childView;

    public GdtFeedMarqueeTemplateView(Context context, NativeUnifiedADData nativeAd, AdConfiguration adConfiguration) {
        super(context);
        this.context = context;
        this.nativeAd = nativeAd;
        this.adConfiguration = adConfiguration;
        imageLoader = ImageLoader.getInstance();
        initViews();
    }

    protected void initViews() {
        LayoutInflater.from(context).inflate(R.layout.csh_template_gdt_paomadeng, this);

        adContainer = findViewById(R.id.native_ad_container);
        childView = findViewById(R.id.view_child);
        mainLayout = findViewById(R.id.ll_main_layout);
        imageLayout = findViewById(R.id.rl_img_layout);
        roundImageView = findViewById(R.id.iv_img);
        titleView = findViewById(R.id.tv_title);
        gifView = findViewById(R.id.gifview);

        roundImageView.setRound(14);
        // The image is the template width minus 10dp on each side. For example, if dip2px(10)
        // gives 30 and the template is 1080px, imageWidth is 1020 and imageHeight is round(1020 ×
        // the ratio) = 574.
        int imageWidth = getTemplateWidth() - DensityUtil.dip2px(context, 10) * 2;
        int imageHeight = (int) Math.round(imageWidth * 0.5626822157434402);
        imageLayout.getLayoutParams().width = imageWidth;
        // The outer layout is 4dp taller than the image height, while the image view is 4dp
        // shorter, leaving an 8dp gap between them.
        imageLayout.getLayoutParams().height = imageHeight + DensityUtil.dip2px(context, 4);
        // The value from getTitleFontSize is used here as a dp amount taken off the image view's
        // width.
        roundImageView.getLayoutParams().width = imageWidth - DensityUtil.dip2px(context, getTitleFontSize(imageWidth));
        roundImageView.getLayoutParams().height = imageHeight - DensityUtil.dip2px(context, 4);

        gifView.setVisibility(View.GONE);

    }

    /**
     * Chooses the value from the space left beside the image (screen width minus imageWidth): more
     * than 40dp gives 7.1, more than 28dp gives 7.3, more than 20dp gives 7.4, and 20dp or less
     * keeps 8. With a 1080px screen, imageWidth 1020 and dip2px(10) = 30, the space is 60, which
     * is not above 60, so the result is 8.
     */
    private float getTitleFontSize(int imageWidth) {
        float fontSize = 8;
        int airWidth = ScreenUtil.getScreenWidth(context) - imageWidth;
        if (airWidth > DensityUtil.dip2px(context, 10) * 2) {
            if (airWidth > DensityUtil.dip2px(context, 14) * 2) {
                if (airWidth > DensityUtil.dip2px(context, 20) * 2) {
                    fontSize = 7.1F;
                } else {
                    fontSize = 7.3F;
                }
            } else {
                fontSize = 7.4F;
            }
        }

        return fontSize;
    }

    public void bindAd() {
        if (nativeAd != null && imageLoader != null) {
            loadImage();

            List<View> clickViews = new ArrayList<>();
            // Only childView is registered as clickable, so taps elsewhere in the template do not
            // count as ad clicks.
            clickViews.add(childView);
            nativeAd.bindAdToView(context, adContainer, null, clickViews);
            nativeAd.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    if (listener != null)
                        listener.onExposure(GdtFeedMarqueeTemplateView.this);
                }

                @Override
                public void onADStatusChanged() {
                }

                @Override
                public void onADError(AdError adError) {
                    if (listener != null)
                        listener.onRenderFail(GdtFeedMarqueeTemplateView.this, adError.getErrorCode(), adError.getErrorMsg());
                }

                @Override
                public void onADClicked() {
                    if (listener != null)
                        listener.onClick(GdtFeedMarqueeTemplateView.this);
                }
            });
        } else {
            if (listener != null) {
                listener.onRenderFail(GdtFeedMarqueeTemplateView.this, 0, "widget is null");
            }
        }
    }

    public void loadImage() {
        // Children at index 0 and 1 come from the layout and are kept. ImageViews found after them
        // are removed before a new load.
        if (adContainer.getChildCount() > 2) {
            for (int i = 2; i < adContainer.getChildCount(); i++) {
                View v = adContainer.getChildAt(i);
                if (v instanceof ImageView) {
                    adContainer.removeView(v);
                }
            }
        }
        imageLoader.loadImage(context, nativeAd.getImgUrl(), new IImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                try {
                    if (bitmap != null) {
                        // Runs again once the image arrives, because the container may have
                        // changed between the request and this callback.
                        if (adContainer.getChildCount() > 2) {
                            for (int i = 2; i < adContainer.getChildCount(); i++) {
                                View v = adContainer.getChildAt(i);
                                if (v instanceof ImageView) {
                                    adContainer.removeView(v);
                                }
                            }
                        }
                        // If the container's last child is an ImageView, it gets an 18dp right and
                        // 8dp bottom margin. The cast assumes FrameLayout params.
                        View v = adContainer.getChildAt(adContainer.getChildCount() - 1);
                        if (v instanceof ImageView) {
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
                            lp.setMargins(0, 0, DensityUtil.dip2px(context, 18), DensityUtil.dip2px(context, 8));
                            v.setLayoutParams(lp);

                        }
                        // The title and gif are shown only after a non-null bitmap, so the
                        // template stays blank until the image is ready.
                        titleView.setText(nativeAd.getTitle());
                        gifView.setVisibility(View.VISIBLE);
                        roundImageView.setImageBitmap(bitmap);
                    } else {
                        // Code 2017 marks an image failure, both for a null bitmap and for a
                        // failed load. Code 0 with the exception message is used for errors thrown
                        // while applying the image.
                        if (listener != null)
                            listener.onRenderFail(GdtFeedMarqueeTemplateView.this, 2017, "图片加载失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onRenderFail(GdtFeedMarqueeTemplateView.this, 0, e.getMessage());
                }
            }

            @Override
            public void onFailure() {
                if (listener != null)
                    listener.onRenderFail(GdtFeedMarqueeTemplateView.this, 2017, "图片加载失败");
            }
        });
    }

    protected int getTemplateWidth() {
        // Falls back to the full display width in pixels when no configuration was given.
        return adConfiguration != null ? adConfiguration.getTemplateWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setListener(AdTemplateListener listener) {
        this.listener = listener;
    }

    /**
     * Only the ad data is released; the view stays attached wherever the caller placed it.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
