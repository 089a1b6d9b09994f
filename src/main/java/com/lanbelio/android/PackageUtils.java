package com.lanbelio.android;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanbelio.AndroidBaseLibrary;

/**
 * Facts about this app and other installed packages.
 */
public class PackageUtils {

    public static final String TAG = "PackageUtils";

    /**
     * versionName from the manifest, or "" when it cannot be read.
     */
    public static String getVersionName() {
        Context context = AndroidBaseLibrary.getContext();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The application label shown on the launcher.
     */
    public static String getAppName() {
        Context context = AndroidBaseLibrary.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            AndroidBaseLibrary.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
