/*
 * Loads one image ad of a code id from the SDK's own server and shows it in an image view, leaving
 * the close button and layout details to subclasses. loadAd requests the ads, pickAd chooses the
 * banner, full-screen or popup entry by getAdType, and showAd loads its image; the ad is kept,
 * shown and reported only once that image has arrived. Clicks on the image open the ad, and clicks
 * on closeView go to the listener. destroy marks the view so that later load results are dropped.
 */
package com.taltetro.ad.sdk.third.csh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltetro.ad.sdk.http.APICallback;
import com.taltetro.ad.sdk.http.AdClickHelper;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.csh.AdConfig;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.http.bean.csh.AdResponse;
import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;
import com.taltetro.ad.sdk.http.bean.csh.callback.ClickInfoCallback;
import com.taltetro.ad.sdk.third.csh.LunBoPagerAdapter;
import com.taltetro.ad.sdk.third.csh.callback.ActionCallback;
import com.taltetro.ad.sdk.util.AdClickHandler;
import com.taltetro.ad.sdk.util.AdConstants;
import com.taltetro.ad.sdk.util.ClickInfoBinder;
import com.taltetro.ad.sdk.util.imageload.IImageLoader;
import com.taltetro.ad.sdk.util.imageload.ImageLoader;

/**
 * An image ad of the SDK's own server (banner, full screen or popup, by getAdType), shown in
 * contentView. The callback is used the way the banner and popup channels read it: onAdLoaded -
 * the ad shows; onClose - it is ready; onShow - it was clicked; onComplete - its close button was
 * tapped; onError - no ad could be shown.
 */
public abstract class AdView<T extends ActionCallback> extends FrameLayout implements View.OnClickListener {

    protected Context context;
    protected int channelId;
    protected String codeId;

    /**
     * The close button; a subclass that has one creates it and routes its clicks to onClick.
     */
    protected ImageView closeView;
    protected ImageView contentView;
    protected AdItem adInfo;
    protected T adListener;

    /**
     * Latest touch position on contentView, filled in by ClickInfoBinder and passed on with each
     * click; null until one is recorded.
     */
    private ClickPosition clickInfo;
    /**
     * Set by destroy and checked by the image callback and by notifyError, so that no load result
     * reaches the listener afterwards.
     */
    private boolean destroyed;

    public AdView(Context context, int channelId, String codeId, AdShowStrategyInfo strategyInfo) {
        super(context);
        this.context = context;
        this.channelId = channelId;
        this.codeId = codeId;
        contentView = new ImageView(context);
        contentView.setScaleType(ImageView.ScaleType.FIT_XY);
        contentView.setAdjustViewBounds(true);
        // Hidden until an image has loaded, so a pending or failed load shows nothing.
        contentView.setVisibility(GONE);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ClickInfoBinder.bind(contentView, new ClickInfoCallback() {
            @Override
            public void onClickInfo(ClickPosition clickPosition) {
                clickInfo = clickPosition;
            }
        });
        // Image clicks go to this view's onClick, which tells them apart from close clicks by the
        // view it is given.
        contentView.setOnClickListener(this);
    }

    /**
     * 1 banner, 2 full screen, 3 popup.
     */
    public abstract int getAdType();

    public void setAdListener(T adListener) {
        this.adListener = adListener;
    }

    /**
     * Each call starts a new request; results and errors go to whichever adListener is set at the
     * moment they arrive.
     */
    public void loadAd() {
        AdClickHelper.requestAd(context, channelId, codeId, new APICallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse response) {
                AdItem item = pickAd(response == null ? null : response.getAds());
                if (item == null) {
                    notifyError(AdConstants.ERROR_NO_AD, "no ad");
                } else {
                    showAd(item);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyError(code, msg);
            }
        });
    }

    private AdItem pickAd(AdConfig ads) {
        if (ads == null) {
            return null;
        }
        // Any other type gives null, which loadAd reports as ERROR_NO_AD.
        switch (getAdType()) {
            case 1:
                return ads.getBanner();
            case 2:
                return ads.getFull();
            case 3:
                return ads.getPopup();
            default:
                return null;
        }
    }

    private void showAd(final AdItem item) {
        ImageLoader.getInstance().loadImage(context, LunBoPagerAdapter.getImageUrl(item), new IImageLoader.ImageLoadListener() {
            @Override
            public void onSuccess(String url, Bitmap bitmap) {
                // The image can arrive after destroy; the ad is then neither kept, shown nor
                // reported.
                if (destroyed) {
                    return;
                }
                // The ad is kept only once its image is in hand, so clicks on the image during
                // loading open nothing.
                adInfo = item;
                contentView.setImageBitmap(bitmap);
                contentView.setVisibility(VISIBLE);
                resizeAd();
                onAdDismiss();
                AdClickHelper.reportShow(context, item.getCallbackNoticeUrls(), contentView, true);
                if (adListener != null) {
                    adListener.onAdLoaded(item);
                    // On success both callbacks fire in this order, straight after the show
                    // report.
                    adListener.onClose();
                }
            }

            @Override
            public void onFailure() {
                // A failed image becomes an error with code 2017, the same code the template views
                // use.
                notifyError(2017, "图片加载失败");
            }
        });
    }

    private void notifyError(int code, String msg) {
        if (!destroyed && adListener != null) {
            adListener.onError(code, msg);
        }
    }

    /**
     * Called when the image is in contentView, to size the ad.
     */
    protected void resizeAd() {
        requestLayout();
    }

    /**
     * Called when the ad is ready and its loading is over.
     */
    protected void onAdDismiss() {
    }

    @Override
    public void onClick(View v) {
        // The close button is matched by identity and only reports onComplete, with no click
        // report.
        if (v == closeView) {
            if (adListener != null) {
                adListener.onComplete();
            }
            return;
        }
        if (adInfo != null) {
            AdClickHandler.handleClick(context, adInfo, adInfo.getTitle(), channelId, codeId, clickInfo,
                    AdConstants.CLICK_SOURCE_CSH, contentView);
            if (adListener != null) {
                adListener.onShow();
            }
        }
    }

    /**
     * Clears the bitmap and marks the view; a request already sent is not cancelled, and its
     * result is simply ignored.
     */
    public void destroy() {
        destroyed = true;
        contentView.setImageDrawable(null);
    }
}
