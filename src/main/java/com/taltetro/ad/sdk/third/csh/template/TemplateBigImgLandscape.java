/*
 * Feed ad template that shows a single image scaled to the template width and keeps its container
 * hidden until the image is displayed. initViews sizes the image from the base class's template
 * width and scale. bindData then reveals the layout from showAdImage's show callback.
 */
package com.taltetro.ad.sdk.third.csh.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.third.csh.view.AdFeedTemplateView;
import com.taltetro.ad.sdk.util.ClickInfoBinder;

public class TemplateBigImgLandscape extends AdFeedTemplateView {

    public TemplateBigImgLandscape(Context context, AdItem adItem, String channelId, AdConfiguration configuration, int adType, AdShowStrategyInfo adShowStrategyInfo) {
        super(context, adItem, channelId, configuration, adType, adShowStrategyInfo);
    }

    @Override
    protected void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.csh_template_big_img_landscape, this);
        imageView = (ImageView)rootView.findViewById(R.id.iv_img);
        adLogoView = (ImageView)rootView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView)rootView.findViewById(R.id.iv_ad_txt);
        mainLayout = (RelativeLayout)rootView.findViewById(R.id.ll_main_layout);
        double scale = getTemplateScale();
        int width = getTemplateWidth();
        imageView.getLayoutParams().width = width;
        // Height is the width divided by the scale: for example, width 720 and scale 2.0 give 360.
        imageView.getLayoutParams().height = (int) ((double)width / scale);
        // The layout stays hidden until showAdImage calls onShow below.
        mainLayout.setVisibility(View.GONE);
        mainLayout.setOnClickListener(this);
        // The click listener and the click-info binding both point at this view.
        ClickInfoBinder.bind(mainLayout, this);
    }

    @Override
    public void bindData() {
        showAdImage(new AdShowListener() {
            @Override
            public void onShow() {
                mainLayout.setVisibility(View.VISIBLE);
            }
        });
    }

}
