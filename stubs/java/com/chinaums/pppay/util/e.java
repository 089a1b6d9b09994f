/*
 * Stand-in for the ChinaUMS unified-payment SDK (com.chinaums.pppay), which is not on any registry here.
 * com.chinaums.pppay.util.e (the name QuickLoginActivity uses): a(context, dp) converts a size in
 * dp to whole pixels for the screen's density.
 */
package com.chinaums.pppay.util;

import android.content.Context;

public class e {
    public static int a(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
