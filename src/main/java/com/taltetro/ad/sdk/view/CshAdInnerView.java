package com.taltetro.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The app's own view kept in a banner container while banner ads come and go; the banner
 * channels tell it which banner is showing and how the banner refreshes.
 */
public class CshAdInnerView extends FrameLayout {

    public CshAdInnerView(Context context) {
        super(context);
    }

    public CshAdInnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerInfo(String codeId, boolean swipeEnabled, int refreshIntervalSeconds, String adId) {
        // The view itself does not change with the banner shown.
    }
}
