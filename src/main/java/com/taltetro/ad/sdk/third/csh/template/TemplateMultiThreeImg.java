/*
 * Feed ad template showing a title, a description and a row of three images, each loaded
 * separately through the base class's image loader. initViews sizes the layout from the template
 * width and scale and collects the three image views in display order. bindData sets the texts at
 * once and then starts one load per image. The first successful load calls onFirstImageLoaded, and
 * every failure path reports through listener.onRenderFail. Unlike the single-image templates
 * here, the main layout is never set to hidden.
 */
package com.taltetro.ad.sdk.third.csh.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.third.csh.view.AdFeedTemplateView;
import com.taltetro.ad.sdk.util.ClickInfoBinder;
import com.taltetro.ad.sdk.util.DensityUtil;
import com.taltetro.ad.sdk.util.imageload.IImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TemplateMultiThreeImg extends AdFeedTemplateView {

    private ImageView imageOne;
    private ImageView imageTwo;
    private ImageView imageThree;
    private TextView titleView;
    private TextView descView;
    private LinearLayout imageLayout;
    /**
     * Image views in display order, so URL index i is loaded into view i.
     */
    private List<ImageView> imageViews;
    /**
     * Set by the first successful image and never reset here, so onFirstImageLoaded runs at most
     * once for the life of this view.
     */
    private boolean imagesLoaded = false;

    public TemplateMultiThreeImg(Context context, AdItem adItem, String channelId, AdConfiguration configuration, int adType, AdShowStrategyInfo adShowStrategyInfo) {
        super(context, adItem, channelId, configuration, adType, adShowStrategyInfo);
    }

    @Override
    protected void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.csh_template_multi_three_img, this);
        imageOne = (ImageView)rootView.findViewById(R.id.iv_img_1);
        imageTwo = (ImageView)rootView.findViewById(R.id.iv_img_2);
        imageThree = (ImageView)rootView.findViewById(R.id.iv_img_3);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        descView = (TextView)rootView.findViewById(R.id.tv_desc);
        imageLayout = (LinearLayout) rootView.findViewById(R.id.ll_img_layout);
        mainLayout = (LinearLayout)rootView.findViewById(R.id.ll_main_layout);
        adLogoView = (ImageView)rootView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView)rootView.findViewById(R.id.iv_ad_txt);
        double scale = getTemplateScale();
        int width = getTemplateWidth();
        // For example, width 800 and scale 2.0 give a height of 400.
        int height = (int) ((double)width / scale);
        // Top padding scales with the height: 400 gives (int) 42.2 = 42 px.
        mainLayout.setPadding(DensityUtil.dip2px(context, 14), (int)(0.10555555555555556d * height), DensityUtil.dip2px(context, 14), 0);
        mainLayout.getLayoutParams().width = width;
        mainLayout.getLayoutParams().height = height;
        // The image row takes part of the height: 400 gives (int) 162.2 = 162.
        imageLayout.getLayoutParams().height = (int)(0.40555555555555556d * (double)height);
        imageViews = new ArrayList<>();
        imageViews.add(imageOne);
        imageViews.add(imageTwo);
        imageViews.add(imageThree);

        mainLayout.setOnClickListener(this);
        ClickInfoBinder.bind(mainLayout, this);
    }

    @Override
    public void bindData() {
        // Of the child views only imageOne is checked; the item and the loader must also be
        // non-null.
        if (adItem!=null && imageOne!=null && imageLoader!=null){
            // Texts are set before any image finishes loading, and even if the loads later fail.
            titleView.setText(adItem.getTitle());
            descView.setText(adItem.getDesc());
            List<String> imgs = adItem.getImgs();
            // Runs before any new load starts.
            clearImages();
            // Needs at least three URLs. With fewer, no image is loaded and a render failure is reported.
            if (imgs!=null && imgs.size()>2){
                // Loads stop at the three views even when more URLs are given.
                for (int i = 0; i < imgs.size() && i < imageViews.size(); i++) {
                    // Copied into a final local so that each callback writes to its own view.
                    final int index = i;
                    imageLoader.loadImage(this.context, imgs.get(i), new IImageLoader.ImageLoadListener() {
                        @Override
                        public void onSuccess(String url, Bitmap bitmap) {
                            // A null bitmap is ignored: it is neither shown nor reported as a
                            // failure.
                            if (bitmap!=null){
                                imageViews.get(index).setImageBitmap(bitmap);
                                // Only the first success triggers onFirstImageLoaded; later
                                // successes only set their bitmap.
                                if (!imagesLoaded){
                                    imagesLoaded = true;
                                    onFirstImageLoaded();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Each failing URL reports on its own, so up to three failures can
                            // arrive, and images that already loaded stay shown.
                            if (listener!=null)
                                listener.onRenderFail(TemplateMultiThreeImg.this, 2017, "图片加载失败");
                        }
                    });
                }
            }else {
                if (listener!=null)
                    listener.onRenderFail(this, 2017, "图片加载失败");
            }
        }else {
            // Reached when the item, imageOne or the loader is null, and reported with code 0
            // instead of 2017.
            if (listener!=null)
                listener.onRenderFail(this, 0, "widget is nulll");
        }
    }

}
