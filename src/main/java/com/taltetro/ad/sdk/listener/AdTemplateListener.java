package com.taltetro.ad.sdk.listener;

import android.view.View;

/**
 * Events of one template ad view.
 */
public interface AdTemplateListener {
    void onRenderFail(View view, int code, String msg);

    void onExposure(View view);

    void onClick(View view);

    void onClose(View view);
}
