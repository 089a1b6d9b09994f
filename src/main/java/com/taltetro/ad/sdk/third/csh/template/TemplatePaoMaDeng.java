/*
 * Feed ad template with one rounded image and a title, where the image frame uses a fixed aspect
 * ratio of the template width instead of the template scale. initViews takes 10 dp off each side,
 * sets the frame height from that ratio plus 4 dp, and trims the image inside by a dp amount that
 * calculateScale picks from the free screen width. bindData reveals the layout and sets the title
 * once showAdImage reports the image shown.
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
import com.taltetro.ad.sdk.util.ScreenUtil;
import com.taltetro.ad.sdk.view.CshGifView;
import com.taltetro.ad.sdk.view.CshRoundImageView;

public class TemplatePaoMaDeng extends AdFeedTemplateView {

    private TextView titleView;
    private RelativeLayout imageLayout;
    private CshGifView gifView;

    public TemplatePaoMaDeng(Context context, AdItem adItem, String channelId, AdConfiguration configuration, int adType, AdShowStrategyInfo adShowStrategyInfo) {
        super(context, adItem, channelId, configuration, adType, adShowStrategyInfo);
    }

    @Override
    protected void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.csh_template_paomadeng, this);
        mainLayout = (LinearLayout)rootView.findViewById(R.id.ll_main_layout);
        imageLayout = (RelativeLayout)rootView.findViewById(R.id.rl_img_layout);
        imageView = (ImageView)rootView.findViewById(R.id.iv_img);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        adLogoView = (ImageView)rootView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView)rootView.findViewById(R.id.iv_ad_txt);
        gifView = (CshGifView)rootView.findViewById(R.id.gifview);
        // Rounding applies only when the inflated image view is a CshRoundImageView.
        if (imageView instanceof CshRoundImageView){
            ((CshRoundImageView) imageView).setRound(14);
        }
        // 10 dp is removed on each side, so the free space computed later already includes these
        // 20 dp.
        int width = getTemplateWidth() - DensityUtil.dip2px(context, 10) * 2;
        // The height is a fixed ratio of the reduced width, rounded: for example, width 700 gives
        // round(393.88) = 394.
        int height = (int) Math.round(width * 0.5626822157434402);
        imageLayout.getLayoutParams().width = width;
        // The frame is 4 dp taller than the computed height and the image 4 dp shorter, so the
        // image is 8 dp shorter than its frame.
        imageLayout.getLayoutParams().height = height + DensityUtil.dip2px(context, 4);
        float scale = calculateScale(width);
        // The trim is given in dp, from 7.1 to 8, and converted to pixels here.
        imageView.getLayoutParams().width = width - DensityUtil.dip2px(context, scale);
        imageView.getLayoutParams().height = height - DensityUtil.dip2px(context, 4);
        mainLayout.setVisibility(View.GONE);
        mainLayout.setOnClickListener(this);
        ClickInfoBinder.bind(mainLayout, this);
    }

    // Width in dp to take off the image, chosen by how much screen space the template leaves free
    private float calculateScale(int width){
        float scale = 8;
        // Free space is the screen width minus the already reduced width, compared in pixels
        // against dp thresholds.
        int spaceWidth = ScreenUtil.getScreenWidth(context) - width;
        // At 20 dp of free space or less, the default 8 is kept. Wider bands trim less: up to 28
        // dp gives 7.4, up to 40 dp gives 7.3, and beyond that 7.1, so for example 30 dp free
        // gives 7.3.
        if (spaceWidth > DensityUtil.dip2px(context, 10)*2){
            if (spaceWidth <= DensityUtil.dip2px(context, 14)*2){
                return (float) 7.4;
            }else if (spaceWidth <= DensityUtil.dip2px(context, 20)*2){
                return (float) 7.3;
            }else{
                return (float) 7.1;
            }
        }else {
            return scale;
        }
    }

    @Override
    public void bindData() {
        showAdImage(new AdShowListener() {
            @Override
            public void onShow() {
                mainLayout.setVisibility(View.VISIBLE);
                // The title is set only once the image has shown.
                titleView.setText(adItem.getTitle());
            }
        });
    }

}
