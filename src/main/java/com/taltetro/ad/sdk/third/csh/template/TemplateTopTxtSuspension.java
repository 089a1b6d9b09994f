/*
 * Shows a feed ad as a title and an image inside a relative layout that is sized to the template
 * width and to width over scale, with no padding set. initViews finds the views and sizes the
 * container. bindData asks the base class to show the ad image and, once it is shown, reveals the
 * container and writes the ad item's title. Taps on the container go to this view's click handling
 * and are also registered with ClickInfoBinder.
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

/**
 * @desciption 顶部文字悬浮布局
 */
public class TemplateTopTxtSuspension extends AdFeedTemplateView {
    private TextView titleView;//标题

    public TemplateTopTxtSuspension(Context context, AdItem adItem, String codeId, AdConfiguration adConfig, int adCount, AdShowStrategyInfo strategyInfo) {
        super(context, adItem, codeId, adConfig, adCount, strategyInfo);
    }

    @Override
    protected void initViews() {
        View promotionView = LayoutInflater.from(context).inflate(R.layout.csh_template_top_txt_xuanfu, this);
        mainLayout = (RelativeLayout) promotionView.findViewById(R.id.rl_main_layout);
        imageView = (ImageView) promotionView.findViewById(R.id.iv_img);
        titleView = (TextView) promotionView.findViewById(R.id.tv_title);
        adLogoView = (ImageView) promotionView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView) promotionView.findViewById(R.id.iv_ad_txt);
        double scale = getTemplateScale();
        int width = getTemplateWidth();
        mainLayout.getLayoutParams().width = width;
        // For width 600 and scale 1.5 the height is 400; a scale of 0 makes the double division
        // infinite, and the int cast then yields Integer.MAX_VALUE.
        mainLayout.getLayoutParams().height = (int) (width / scale);
        // Stays hidden until the show listener set in bindData makes it visible and sets the title.
        mainLayout.setVisibility(GONE);
        mainLayout.setOnClickListener(this);
        ClickInfoBinder.bind(mainLayout, this);
    }

    @Override
    public void bindData() {
        // This template has no description view, so onShow sets only the title.
        showAdImage(new AdShowListener() {
            @Override
            public void onShow() {
                mainLayout.setVisibility(VISIBLE);
                titleView.setText(adItem.getTitle());
            }
        });
    }
}
