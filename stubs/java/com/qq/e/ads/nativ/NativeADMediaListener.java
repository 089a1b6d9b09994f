/*
 * Stand-in for the GDT (Tencent) ad network SDK, which is not on any registry here.
 * com.qq.e.ads.nativ.NativeADMediaListener: video events of a bound native ad.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoStop();

    void onVideoCompleted();

    void onVideoError(AdError adError);

    void onVideoClicked();
}
