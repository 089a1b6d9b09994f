/*
 * Stand-in for packer-ng's helper (not served here), under the name TimiApplicationLike uses:
 * a(context) is the app's market channel, read as PackerNg.getMarket does (null when there is
 * none).
 */
package com.mcxiaoke.packer.helper;

import android.content.Context;

public class a_2 {
    public static String a(Context context) {
        return PackerNg.getMarket(context);
    }
}
