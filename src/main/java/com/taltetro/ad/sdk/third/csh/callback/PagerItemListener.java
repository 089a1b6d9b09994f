package com.taltetro.ad.sdk.third.csh.callback;

import android.view.View;

/**
 * Events of one page of the carousel.
 */
public interface PagerItemListener {
    void onItemShow(View view);

    void onItemClick(View view);

    void onItemError(View view, int code, String msg);
}
