/*
 * Events of a splash ad: shown, exposed, clicked, each countdown second and dismissed.
 */
package com.taltetro.ad.sdk.listener;

public interface CshSplashListener extends IAdListener {
    void onDismissed();

    void onAdTick(int second);

    void onAdExposure();

    void onAdShown();

    void onAdClick();
}
