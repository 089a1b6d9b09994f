/*
 * Feed ad template with one image and an overlaid title, where the whole container is sized to the
 * template width and to the height derived from the template scale. The container stays hidden
 * until showAdImage reports the image shown. At that point bindData makes it visible and sets the
 * title.
 */
package com.taltetro.ad.sdk.third.csh.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.third.csh.view.AdFeedTemplateView;
import com.taltetro.ad.sdk.util.ClickInfoBinder;

public class TemplateBottomTxtSuspension extends AdFeedTemplateView {

    private TextView titleView;

    public TemplateBottomTxtSuspension(Context context, AdItem adItem, String channelId, AdConfiguration configuration, int adType, AdShowStrategyInfo adShowStrategyInfo) {
        super(context, adItem, channelId, configuration, adType, adShowStrategyInfo);
    }

    @Override
    protected void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.csh_template_bottom_txt_xuanfu, this);
        mainLayout = (RelativeLayout)rootView.findViewById(R.id.rl_main_layout);
        imageView = (ImageView)rootView.findViewById(R.id.iv_img);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        adLogoView = (ImageView)rootView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView)rootView.findViewById(R.id.iv_ad_txt);
        double scale = getTemplateScale();
        int width = getTemplateWidth();
        mainLayout.getLayoutParams().width = width;
        // The container height is the width divided by the scale: for example, width 720 and scale
        // 4.0 give 180.
        mainLayout.getLayoutParams().height = (int) ((double)width / scale);
        // Hidden until the onShow callback in bindData runs.
        mainLayout.setVisibility(View.GONE);
        mainLayout.setOnClickListener(this);
        // Clicks on the container go to this view, both as a listener and through the click-info
        // binding.
        ClickInfoBinder.bind(mainLayout, this);
    }

    @Override
    public void bindData() {
        showAdImage(new AdShowListener() {
            @Override
            public void onShow() {
                mainLayout.setVisibility(View.VISIBLE);
                // The title is set together with the visibility change, not before the image has
                // shown.
                titleView.setText(adItem.getTitle());
            }
        });
    }

}
