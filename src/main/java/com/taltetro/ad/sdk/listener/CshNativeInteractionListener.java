/*
 * Reports when a native ad is shown and which view was clicked.
 */
package com.taltetro.ad.sdk.listener;

import android.view.View;

public interface CshNativeInteractionListener {
    void onAdShow(CshNative ad);

    void onAdClicked(View view, CshNative ad);
}
