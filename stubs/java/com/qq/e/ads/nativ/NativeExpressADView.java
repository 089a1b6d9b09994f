/*
 * Stand-in for the GDT (Tencent) ad network SDK, which is not on any registry here.
 * com.qq.e.ads.nativ.NativeExpressADView: the view of one loaded template (express) ad, as
 * ExpressAdHolder renders it. The stand-in network loads none, so none is ever made; the class
 * holds the ad's data and its video listener for the holder's calls.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private final BoundData boundData;
    private NativeExpressMediaListener mediaListener;

    protected NativeExpressADView(Context context, BoundData boundData) {
        super(context);
        this.boundData = boundData;
    }

    /** The ad bound to this view. */
    public BoundData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void render() {
    }

    public void destroy() {
        mediaListener = null;
        removeAllViews();
    }

    /** What ExpressAdHolder reads of the bound ad: its pattern type (2: video). */
    public interface BoundData {
        int getAdPatternType();
    }
}
