/*
 * Shows a feed ad with a title, a description, an image area and an action button, and for ads
 * whose interaction value is 2 it ties that button to download progress. initViews sizes the
 * layout, sets the button label, wires clicks and registers this view with
 * DownloadCallbackManager. bindData reveals the layout once the ad image is shown. Download
 * callbacks, filtered by ad id, rewrite the button label and the paused flag, and the button's
 * click handler reads both to choose between broadcasting a pause or continue action and running
 * the base click handling. release must be called to unregister the listener.
 */
package com.taltetro.ad.sdk.third.csh.template;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.taltetro.ad.sdk.util.download.DownLoadManager;
import com.taltetro.ad.sdk.util.download.DownloadCallbackManager;

/**
 * @desciption 模板两张图二行文字
 */
public class TemplateTwoImgTwoTxt extends AdFeedTemplateView implements DownloadCallbackManager.OnDownloadListener {
    private TextView titleView;//标题
    private TextView descView;//描述
    private TextView detailView;//详情
    private RelativeLayout imgLayout;//图片
    /**
     * Set by the pause callback and cleared by the start, continue and install callbacks; the
     * button click reads it to choose which broadcast to send.
     */
    private boolean paused = false;

    public TemplateTwoImgTwoTxt(Context context, AdItem adItem, String codeId, AdConfiguration adConfig, int adCount, AdShowStrategyInfo strategyInfo) {
        super(context, adItem, codeId, adConfig, adCount, strategyInfo);
    }

    @Override
    protected void initViews() {
        View promotionView = LayoutInflater.from(context).inflate(R.layout.csh_template_two_img_two_txt, this);
        imageView = (ImageView) promotionView.findViewById(R.id.iv_img);
        titleView = (TextView) promotionView.findViewById(R.id.tv_title);
        descView = (TextView) promotionView.findViewById(R.id.tv_desc);
        detailView = (TextView) promotionView.findViewById(R.id.tv_detail);
        imgLayout = (RelativeLayout) promotionView.findViewById(R.id.rl_img_layout);
        mainLayout = (LinearLayout) promotionView.findViewById(R.id.ll_main_layout);
        adLogoView = (ImageView) promotionView.findViewById(R.id.iv_ad_logo);
        adTxtView = (ImageView) promotionView.findViewById(R.id.iv_ad_txt);
        double scale = getTemplateScale();
        int width = getTemplateWidth();
        // For height 400 the top padding becomes 14 px and the image area 208 px, both truncated
        // by the int cast.
        int height = (int) (width / scale);
        mainLayout.setPadding(DensityUtil.dip2px(context, 14.0F), (int) (height * 0.0374331550802139), DensityUtil.dip2px(context, 14.0F), 0);
        mainLayout.getLayoutParams().width = width;
        mainLayout.getLayoutParams().height = height;
        imgLayout.getLayoutParams().height = (int) (height * 0.5213903743315508);
        // The label starts as the download text when interaction is 2 and the details text
        // otherwise; later in this method it may be replaced by the install text.
        detailView.setText(adItem.getInteraction() == 2 ? "立即下载" : "查看详情");
        mainLayout.setVisibility(GONE);
        mainLayout.setOnClickListener(this);
        // Both the main layout and the button are registered with ClickInfoBinder, but only the
        // main layout uses this view as its click listener; the button gets its own listener next.
        ClickInfoBinder.bindAll(this, new View[]{mainLayout, detailView});
        detailView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as state: if the ad is not interaction 2, or the label shows
                // the install or download text, the tap falls through to the base click; any other
                // label, such as one set by the pause or continue callbacks, leads to a broadcast.
                if (adItem.getInteraction() == 2 && !TextUtils.equals(detailView.getText().toString(), "立即安装")
                        && !TextUtils.equals(detailView.getText().toString(), "立即下载")) {
                    // With paused set, the pause action is broadcast, otherwise the continue
                    // action; neither broadcast changes the label here, which changes only when a
                    // matching download callback arrives.
                    if (paused) {
                        context.sendBroadcast(new Intent("action_csh_download_templete_pause"));
                    } else {
                        context.sendBroadcast(new Intent("action_csh_download_templete_continue"));
                    }
                } else {
                    // The qualified super call reaches AdFeedTemplateView's onClick from inside
                    // the anonymous listener, where a plain super would not.
                    TemplateTwoImgTwoTxt.super.onClick(v);
                }
            }
        });
        //注册下载监听器
        DownloadCallbackManager.getInstance().addListener(this);
        // If an APK is already downloaded for the click URL, the install text replaces the initial
        // label, so a tap goes straight to the base click handling.
        if (adItem.getInteraction() == 2 && DownLoadManager.getInstance().isApkDownloaded(adItem.getClcUrl())) {
            detailView.setText("立即安装");
        }
    }

    @Override
    public void bindData() {
        showAdImage(new AdShowListener() {
            @Override
            public void onShow() {
                mainLayout.setVisibility(VISIBLE);
                titleView.setText(adItem.getTitle());
                descView.setText(adItem.getDesc());
            }
        });
    }

    @Override
    public void onDownloadContinue(String adId) {
        // Callbacks reach every registered template, so each one compares ad ids and ignores
        // events for other ads; TextUtils.equals treats two nulls as equal.
        if (TextUtils.equals(adItem.getAdId(), adId)) {
            paused = false;
            detailView.setText("继续下载");
        }
    }

    @Override
    public void onDownloadPause(String adId) {
        if (TextUtils.equals(adItem.getAdId(), adId)) {
            paused = true;
            detailView.setText("暂停下载");
        }
    }

    /**
     * 下载完成,准备安装
     */
    @Override
    public void onDownloadInstall(String adId) {
        // Clearing paused here means a later tap never broadcasts the pause action because of an
        // earlier pause.
        if (TextUtils.equals(adItem.getAdId(), adId)) {
            paused = false;
            detailView.setText("立即安装");
        }
    }

    @Override
    public void onDownloadStart(String adId) {
        // Resetting the label to the download text makes the next tap take the base click path
        // again instead of broadcasting.
        if (TextUtils.equals(adItem.getAdId(), adId)) {
            paused = false;
            detailView.setText("立即下载");
        }
    }

    /**
     * 反注册下载监听
     */
    @Override
    public void release() {
        // The listener is added in initViews, so this template stays registered until release is
        // called.
        DownloadCallbackManager.getInstance().removeListener(this);
    }
}
