/*
 * Lays out a feed ad with a title, a description and an image inside a linear layout, sized from
 * the template width and scale and kept hidden until the ad image is shown. initViews finds the
 * views and sizes them. bindData then hands a show listener to the base class, and that listener
 * reveals the layout and sets both texts from the ad item, so initViews must have run first. Taps
 * on the main layout go to this view's click handling and are also recorded through
 * ClickInfoBinder.
 */
package com.taltetro.ad.sdk.third.csh.template;

import android.content.Context;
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

/**
 * @desciption 文字顶部图片底部布局
 */
public class TemplateTopTxtBottomImg extends AdFeedTemplateView {
    private TextView titleView;//标题
    private TextView descView;//描述

    public TemplateTopTxtBottomImg(Context context, AdItem adItem, String codeId, AdConfiguration adConfig, int adCount, AdShowStrategyInfo strategyInfo) {
        super(context, adItem, codeId, adConfig, adCount, strategyInfo);
    }

    @Override
    protected void initViews() {
        View promotionView = LayoutInflater.from(context).inflate(R.layout.csh_template_top_txt_bottom_img, this);
        imageView = (ImageView) promotionView.findViewById(R.id.iv_img);
        titleView = (TextView) promotionView.findViewById(R.id.tv_title);
        descView = (TextView) promotionView.findViewById(R.id.tv_desc);
        mainLayout = (LinearLayout) promotionView.findViewById(R.id.ll_main_layout);
        adLogoView = (ImageView) promotionView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView) promotionView.findViewById(R.id.iv_ad_txt);
        double scale = getTemplateScale();
        int width = getTemplateWidth();
        // Height is width over scale, truncated; width 700 with scale 2.0 gives 350.
        int height = (int) (width / scale);
        // Top padding is 0.08 of the height, so 28 px for height 350; the sides get 14 dp in
        // pixels and the bottom gets none.
        mainLayout.setPadding(DensityUtil.dip2px(context, 14.0F), (int) (height * 0.08), DensityUtil.dip2px(context, 14.0F), 0);
        mainLayout.getLayoutParams().width = width;
        mainLayout.getLayoutParams().height = height;
        // The image takes a fixed share of the height: 218 px when the height is 350.
        imageView.getLayoutParams().height = (int) (height * 0.6233333333333333);
        // Stays hidden until the show listener set in bindData shows it and fills the texts.
        mainLayout.setVisibility(GONE);
        mainLayout.setOnClickListener(this);
        ClickInfoBinder.bind(mainLayout, this);
    }

    @Override
    public void bindData() {
        // Both texts are written only inside onShow, so they stay unset until the base class
        // reports that the image is shown.
        showAdImage(new AdShowListener() {
            @Override
            public void onShow() {
                mainLayout.setVisibility(VISIBLE);
                titleView.setText(adItem.getTitle());
                descView.setText(adItem.getDesc());
            }
        });
    }
}
