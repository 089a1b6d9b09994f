/*
 * Feed ad template with an image area above a title and a description, sized from the template
 * width and scale and hidden until the image shows. initViews derives one height and splits it
 * into a top padding of 4.4% and an image area of 78%, with fixed 14 dp side padding and no bottom
 * padding. bindData fills both texts inside showAdImage's show callback, together with making the
 * layout visible.
 */
package com.taltetro.ad.sdk.third.csh.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.config.AdConfiguration;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.http.bean.csh.AdItem;
import com.taltetro.ad.sdk.third.csh.view.AdFeedTemplateView;
import com.taltetro.ad.sdk.util.ClickInfoBinder;
import com.taltetro.ad.sdk.util.DensityUtil;

public class TemplateBottomSuspensionTopImgBtmTxt extends AdFeedTemplateView {

    private TextView titleView;
    private TextView descView;
    private RelativeLayout imageLayout;

    public TemplateBottomSuspensionTopImgBtmTxt(Context context, AdItem adItem, String channelId, AdConfiguration configuration, int adType, AdShowStrategyInfo adShowStrategyInfo) {
        super(context, adItem, channelId, configuration, adType, adShowStrategyInfo);
    }

    @Override
    protected void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.csh_template_btm_xuanfu_top_img_btm_txt, this);
        mainLayout = (LinearLayout)rootView.findViewById(R.id.ll_main_layout);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_img_layout);
        imageView = (ImageView)rootView.findViewById(R.id.iv_img);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        descView = (TextView)rootView.findViewById(R.id.tv_desc);
        adLogoView = (ImageView)rootView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView)rootView.findViewById(R.id.iv_ad_txt);

        double scale = getTemplateScale();
        int width = getTemplateWidth();
        // This height is shared by the padding and the image area: for example, width 720 and
        // scale 1.5 give 480.
        int height = (int) ((double)width / scale);
        // Top padding scales with the height, so 480 gives (int) 21.12 = 21 px; the side padding
        // is in dp and does not scale.
        mainLayout.setPadding(DensityUtil.dip2px(context, 14), (int)(0.044d * height), DensityUtil.dip2px(context, 14), 0);
        mainLayout.getLayoutParams().width = width;
        mainLayout.getLayoutParams().height = height;
        // The image area takes 78% of the height, so 480 gives (int) 374.4 = 374.
        imageLayout.getLayoutParams().height = (int)(0.78d * (double)height);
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
                // Texts are filled here, after the image has shown, rather than in initViews.
                titleView.setText(adItem.getTitle());
                descView.setText(adItem.getDesc());
            }
        });
    }

}
