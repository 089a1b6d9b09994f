/*
 * Extends the base ad callback with a bar-click event and an integer progress value.
 */
package com.taltetro.ad.sdk.third.csh.callback;

public interface ExtendedActionCallback extends ActionCallback {
    void onBarClick();
    void onProgress(int percents);
}
