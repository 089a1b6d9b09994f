package com.taltetro.ad.sdk.third.csh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;
import com.taltetro.ad.sdk.http.bean.csh.callback.ClickInfoCallback;
import com.taltetro.ad.sdk.listener.AdTemplateListener;
import com.taltetro.ad.sdk.listener.CshVideoAdListener;
import com.taltetro.ad.sdk.third.csh.LunBoPagerAdapter;
import com.taltetro.ad.sdk.util.AdClickHandler;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.ScreenUtil;
import com.taltetro.ad.sdk.util.imageload.IImageLoader;
import com.taltetro.ad.sdk.util.imageload.ImageLoader;

/**
 * Base of the SDK's own template ads. A template inflates its layout in initViews (called from
 * the constructor) and fills it in bindData (called by render). showAdImage loads the ad image,
 * logo and "ad" label; the first image shown counts as the exposure. A click opens the ad.
 */
public abstract class AdFeedTemplateView extends FrameLayout implements View.OnClickListener, ClickInfoCallback {

    protected Context context;
    protected AdItem adItem;
    protected String ratio;
    protected AdConfiguration configuration;
    protected int channelId;
    protected AdShowStrategyInfo strategyInfo;

    protected ViewGroup mainLayout;
    protected ImageView imageView;
    protected ImageView adLogoView;
    protected ImageView adTxtView;

    protected ImageLoader imageLoader;
    protected AdTemplateListener listener;
    /**
     * Set once the exposure has been reported.
     */
    protected boolean exposed;
    private ClickPosition clickInfo;

    public AdFeedTemplateView(Context context, AdItem adItem, String ratio, AdConfiguration configuration,
                              int channelId, AdShowStrategyInfo strategyInfo) {
        super(context);
        this.context = context;
        this.adItem = adItem;
        this.ratio = ratio;
        this.configuration = configuration;
        this.channelId = channelId;
        this.strategyInfo = strategyInfo;
        this.imageLoader = ImageLoader.getInstance();
        initViews();
    }

    protected abstract void initViews();

    public abstract void bindData();

    public void render() {
        bindData();
    }

    public void setListener(AdTemplateListener listener) {
        this.listener = listener;
    }

    public void setVideoAdListener(CshVideoAdListener videoAdListener) {
    }

    /**
     * Frees what the template holds; destroy() calls it.
     */
    public void release() {
    }

    public void destroy() {
        release();
    }

    /**
     * The template width in px: the configured one, else the screen width.
     */
    protected int getTemplateWidth() {
        int width = configuration != null ? configuration.getTemplateWidth() : 0;
        return width > 0 ? width : ScreenUtil.getScreenWidth(context);
    }

    /**
     * Width over height of the template: from the ratio "w:h", else from the configured template
     * size, else 16:9.
     */
    protected double getTemplateScale() {
        if (!TextUtils.isEmpty(ratio) && ratio.contains(":")) {
            String[] parts = ratio.split(":");
            try {
                double w = Double.parseDouble(parts[0].trim());
                double h = Double.parseDouble(parts[1].trim());
                if (w > 0 && h > 0) {
                    return w / h;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (configuration != null && configuration.getTemplateWidth() > 0 && configuration.getTemplateHeight() > 0) {
            return (double) configuration.getTemplateWidth() / configuration.getTemplateHeight();
        }
        return 16d / 9d;
    }

    /**
     * Loads the ad image into imageView, then the logo and label; the listener runs once the
     * image shows. A failed image is a render failure (2017).
     */
    protected void showAdImage(final AdShowListener showListener) {
        if (adItem == null || imageView == null) {
            if (listener != null) {
                listener.onRenderFail(this, 0, "widget is null");
            }
            return;
        }
        imageLoader.loadImage(context, LunBoPagerAdapter.getImageUrl(adItem), new IImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
                loadInto(adLogoView, adItem.getAdLogo());
                loadInto(adTxtView, adItem.getAdText());
                if (showListener != null) {
                    showListener.onShow();
                }
                onFirstImageLoaded();
            }

            @Override
            public void onFailure() {
                if (listener != null) {
                    listener.onRenderFail(AdFeedTemplateView.this, 2017, "图片加载失败");
                }
            }
        });
    }

    private void loadInto(final ImageView view, String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        imageLoader.loadImage(context, url, new IImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure() {
            }
        });
    }

    protected void clearImages() {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * The first image of the ad has shown: that is its exposure, reported once.
     */
    protected void onFirstImageLoaded() {
        if (!exposed) {
            exposed = true;
            reportExposure();
        }
    }

    /**
     * Calls the ad's show tracking URLs and tells the listener.
     */
    protected void reportExposure() {
        if (adItem != null) {
            AdClickHelper.reportShow(context, adItem.getCallbackNoticeUrls(), this, true);
            AdClickHelper.reportShow(context, adItem.getExposureNoticeUrls(), this, true);
        }
        if (listener != null) {
            listener.onExposure(this);
        }
    }

    @Override
    public void onClickInfo(ClickPosition clickPosition) {
        clickInfo = clickPosition;
    }

    @Override
    public void onClick(View v) {
        String codeId = configuration != null ? configuration.getCodeId() : "";
        AdClickHandler.handleClick(context, adItem, adItem == null ? "" : adItem.getTitle(), channelId, codeId,
                clickInfo, AdConstants.CLICK_SOURCE_CSH, v);
        if (listener != null) {
            listener.onClick(this);
        }
    }

    /**
     * Told when the ad image has shown.
     */
    public interface AdShowListener {
        void onShow();
    }
}
