/*
 * Callback that receives the position recorded for a click on an ad view.
 */
package com.taltetro.ad.sdk.http.bean.csh.callback;

import com.taltetro.ad.sdk.http.bean.csh.ClickPosition;

public interface ClickInfoCallback {
    void onClickInfo(ClickPosition clickPosition);
}
