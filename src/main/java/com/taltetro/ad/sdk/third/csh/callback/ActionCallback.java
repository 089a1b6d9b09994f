/*
 * Callback contract through which ad code reports a load with its item, plus display, close,
 * completion and errors with a code and message.
 */
package com.taltetro.ad.sdk.third.csh.callback;

import com.taltetro.ad.sdk.http.bean.csh.AdItem;

public interface ActionCallback {
    void onError(int code, String message);
    void onShow();
    void onClose();
    void onComplete();
    void onAdLoaded(AdItem adItem);
}
