package com.taltetro.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The app's own view kept in a banner container while banner ads come and go; the banner
 * channels tell it which banner is showing and how the banner refreshes.
 */
public class CshAdInnerView extends FrameLayout {

    private String codeId;
    private boolean swipeEnabled;
    private int refreshIntervalSeconds;
    private String adId;

    public CshAdInnerView(Context context) {
        super(context);
    }

    public CshAdInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerInfo(String codeId, boolean swipeEnabled, int refreshIntervalSeconds, String adId) {
        this.codeId = codeId;
        this.swipeEnabled = swipeEnabled;
        this.refreshIntervalSeconds = refreshIntervalSeconds;
        this.adId = adId;
    }
}
