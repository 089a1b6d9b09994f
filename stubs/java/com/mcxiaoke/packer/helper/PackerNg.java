/*
 * Stand-in for packer-ng's com.mcxiaoke.packer.helper.PackerNg (the packer-ng helper is not
 * served here): the market channel the app was packed for. Here it is read from the app's own
 * package meta-data, key "CHANNEL"; without that entry there is none (null).
 */
package com.mcxiaoke.packer.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackerNg {
    /** The meta-data key in the app's manifest that names its channel. */
    static final String CHANNEL_KEY = "CHANNEL";

    public static String getMarket(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(CHANNEL_KEY) == null) {
                return null;
            }
            return String.valueOf(metaData.get(CHANNEL_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
