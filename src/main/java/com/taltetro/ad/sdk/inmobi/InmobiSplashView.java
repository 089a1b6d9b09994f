/*
 * FrameLayout container that tells a single registered listener when it is detached from the
 * window, so the owner can react once the view is removed.
 */
package com.taltetro.ad.sdk.inmobi;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container view that notifies its listener when it is detached from the window.
 */

public class InmobiSplashView extends FrameLayout{
    /**
     * Holds at most one listener; each call to the setter replaces it, and it may stay null.
     */
    private InmobiADlistener adListener;
    public InmobiSplashView(@NonNull Context context) {
        super(context);
    }

    public InmobiSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check is needed because setting a listener is optional; super runs first so
        // normal detach handling always happens.
        if (adListener!=null){
            adListener.onDetached();
        }
    }
    public interface InmobiADlistener{
        void onDetached();
    }
    /**
     * Passing null stops any further detach notifications.
     */
    public void setOnInmobiADlistener(InmobiADlistener inmobiADlistener){
        this.adListener = inmobiADlistener;
    }
}
