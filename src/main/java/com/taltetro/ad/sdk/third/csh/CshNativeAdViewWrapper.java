/*
 * Adapts one AdFeedTemplateView to ICshNativeAdView by passing render, destroy and the video
 * listener through to it. Each of these calls does nothing while the view is null. destroy clears
 * the reference, so later calls are no-ops until setView is called again.
 */
package com.taltetro.ad.sdk.third.csh;

import android.view.View;
import android.view.ViewGroup;

import com.taltetro.ad.sdk.listener.CshVideoAdListener;
import com.taltetro.ad.sdk.listener.ICshNativeAdView;
import com.taltetro.ad.sdk.third.csh.view.AdFeedTemplateView;

public class CshNativeAdViewWrapper implements ICshNativeAdView {
    private AdFeedTemplateView view;
    @Override
    public View getOriginalView() {
        // Returns the same object as getView, which is null after destroy or before setView.
        return getView();
    }

    @Override
    public void render() {
        if (view != null) {
            view.render();
        }
    }

    @Override
    public void destroy() {
        if (view != null) {
            // The template is destroyed first, then its children are removed, and then the
            // reference is dropped so later calls do nothing.
            view.destroy();
            if (view.getChildCount() > 0) {
                view.removeAllViews();
            }
            view = null;
        }
    }

    public ViewGroup getView() {
        return view;
    }

    @Override
    public void setVideoAdListener(CshVideoAdListener videoAdListener) {
        if (view != null) {
            view.setVideoAdListener(videoAdListener);
        }
    }

    public void setView(AdFeedTemplateView view) {
        this.view = view;
    }
}
