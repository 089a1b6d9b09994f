/*
 * Stand-in for the GDT (Tencent) ad network SDK, which is not on any registry here.
 * com.qq.e.ads.nativ.NativeADEventListener: events of a bound native ad.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError adError);

    void onADStatusChanged();
}
