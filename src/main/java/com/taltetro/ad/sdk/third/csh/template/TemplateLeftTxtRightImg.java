/*
 * Feed ad template with a title and description on the left and the image on the right. initViews
 * sizes the row from the template width and scale, pads it with 14 dp at the sides and 9 dp at top
 * and bottom, and makes the image a fixed fraction of the width. bindData reveals the row and
 * fills the texts when showAdImage signals that the image is shown.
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

public class TemplateLeftTxtRightImg extends AdFeedTemplateView {

    private TextView titleView;
    private TextView descView;

    public TemplateLeftTxtRightImg(Context context, AdItem adItem, String channelId, AdConfiguration configuration, int adType, AdShowStrategyInfo adShowStrategyInfo) {
        super(context, adItem, channelId, configuration, adType, adShowStrategyInfo);
    }

    @Override
    protected void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.csh_template_left_txt_right_img, this);
        imageView = (ImageView)rootView.findViewById(R.id.iv_img);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        descView = (TextView)rootView.findViewById(R.id.tv_desc);
        adLogoView = (ImageView)rootView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView)rootView.findViewById(R.id.iv_ad_txt);
        mainLayout = (LinearLayout)rootView.findViewById(R.id.ll_main_layout);
        double scale = getTemplateScale();
        int width = getTemplateWidth();
        mainLayout.setPadding(DensityUtil.dip2px(context, 14), DensityUtil.dip2px(context, 9), DensityUtil.dip2px(context, 14), DensityUtil.dip2px(context, 9));
        mainLayout.getLayoutParams().width = width;
        // Row height is the width divided by the scale: for example, width 1080 and scale 4.0 give
        // 270.
        mainLayout.getLayoutParams().height = (int) ((double)width / scale);
        // The image width is a truncated fixed fraction of the template width: for example, width
        // 1000 gives 302.
        imageView.getLayoutParams().width = (int) (width * 0.30277777777777776);
        // Hidden until the show callback below reveals it.
        mainLayout.setVisibility(View.GONE);
        mainLayout.setOnClickListener(this);
        ClickInfoBinder.bind(mainLayout, this);
    }

    @Override
    public void bindData() {
        showAdImage(new AdShowListener() {
            @Override
            public void onShow() {
                mainLayout.setVisibility(View.VISIBLE);
                titleView.setText(adItem.getTitle());
                // The title and description are set at the same moment the row becomes visible.
                descView.setText(adItem.getDesc());
            }
        });
    }

}
