/*
 * Builds a banner ad view on top of AdView and adds a 20 dp close icon pinned to its top-right
 * corner. The icon starts hidden and is shown only through setCloseBtnVisibility. Taps on the icon
 * go to this view's own click handling.
 */
package com.taltetro.ad.sdk.third.csh.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import com.taltetro.ad.sdk.R;
import com.taltetro.ad.sdk.http.bean.AdShowStrategyInfo;
import com.taltetro.ad.sdk.third.csh.callback.ActionCallback;
import com.taltetro.ad.sdk.util.DensityUtil;

/**
 * Banner ad of the SDK's own server, with a close button in its top-right corner that shows once
 * the banner has loaded.
 */
public class BannerView extends AdView<ActionCallback> {

    public BannerView(Context context, int channelId, String codeId, AdShowStrategyInfo strategyInfo) {
        super(context, channelId, codeId, strategyInfo);
        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.csh_ad_close);
        // 20 dp becomes whole pixels for this screen's density, for example 20 × 3.0 + 0.5 = 60.5,
        // which truncates to 60 px.
        int size = DensityUtil.dip2px(context, 20);
        addView(closeView, new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        // GONE also takes the icon out of layout until it is shown.
        closeView.setVisibility(GONE);
        closeView.setOnClickListener(this);
    }

    @Override
    public int getAdType() {
        return 1;
    }

    public void setCloseBtnVisibility(int visibility) {
        closeView.setVisibility(visibility);
    }

    public String getAdId() {
        // Gives an empty string rather than null while no ad info is set.
        return adInfo == null ? "" : adInfo.getAdId();
    }
}
