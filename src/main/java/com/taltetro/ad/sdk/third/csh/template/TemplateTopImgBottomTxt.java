/*
 * Builds a feed ad view whose layout is sized from the template width and scale and stays hidden
 * until the ad image is shown. initViews must run before bindData, because the show listener
 * created in bindData uses the title view, description view and main layout found there. When
 * onShow fires, the layout is revealed and filled with the ad item's title and description. Taps
 * on the main layout go to this view's own click handling and are also registered with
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
 * @desciption 图片底部文字布局
 */
public class TemplateTopImgBottomTxt extends AdFeedTemplateView {
    private TextView titleView;//标题
    private TextView descView;//描述

    public TemplateTopImgBottomTxt(Context context, AdItem adItem, String codeId, AdConfiguration adConfig, int adCount, AdShowStrategyInfo strategyInfo) {
        super(context, adItem, codeId, adConfig, adCount, strategyInfo);
    }

    @Override
    protected void initViews() {
        View promotionView = LayoutInflater.from(context).inflate(R.layout.csh_template_top_img_bottom_txt, this);
        imageView = (ImageView) promotionView.findViewById(R.id.iv_img);
        adLogoView = (ImageView) promotionView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView) promotionView.findViewById(R.id.iv_ad_txt);
        titleView = (TextView) promotionView.findViewById(R.id.tv_title);
        descView = (TextView) promotionView.findViewById(R.id.tv_desc);
        mainLayout = (LinearLayout) promotionView.findViewById(R.id.ll_main_layout);
        double scale = getTemplateScale();
        int width = getTemplateWidth();
        // Height is width divided by scale, and the cast drops any fraction; for width 700 and
        // scale 2.0 the height is 350.
        int height = (int) (width / scale);
        // The top padding and image height are fixed fractions of that height: for height 350 the
        // top padding is 26 px and the image 218 px, while the side padding is 14 dp converted to
        // pixels.
        mainLayout.setPadding(DensityUtil.dip2px(context, 14.0F), (int) (height * 0.07666666666666666), DensityUtil.dip2px(context, 14.0F), 0);
        mainLayout.getLayoutParams().width = width;
        mainLayout.getLayoutParams().height = height;
        imageView.getLayoutParams().height = (int) (height * 0.6233333333333333);
        // Stays hidden until the show listener set in bindData makes it visible and fills the texts.
        mainLayout.setVisibility(GONE);
        mainLayout.setOnClickListener(this);
        ClickInfoBinder.bind(mainLayout, this);
    }

    @Override
    public void bindData() {
        // Until the base class calls onShow, the layout stays GONE and this code leaves the title
        // and description unset.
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
