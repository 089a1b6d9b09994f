/*
 * Static helpers that tell whether an activity can still be used, whether and how the device is
 * online, and what the host app is called. getAppParam gathers these facts into one JSON object.
 * It reads the network type through the same active-network lookup that isNetworkAvailable uses,
 * and any failure in that lookup counts as being offline.
 */
package com.taltetro.ad.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.taltetro.ad.sdk.util.json.JsonArrays;

import org.json.JSONObject;

/**
 * Host activity, network and app facts the SDK needs.
 */
public class ActivityUtils {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_MOBILE = 1;
    /**
     * These three values are the only results getNetworkType returns.
     */
    public static final int NETWORK_WIFI = 100;

    /**
     * A null activity counts as finished, so callers can skip UI work with a single check.
     */
    public static boolean isFinishing(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older systems only
        // isFinishing decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is present but not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * NETWORK_WIFI (100) on wifi, NETWORK_MOBILE on any other connection, NETWORK_NONE offline.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            // A context that cannot give the service, or throws while asking, yields null, which
            // both callers read as no network.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        // A null label becomes an empty string, so the appName field is always a string.
        return label == null ? "" : label.toString();
    }

    /**
     * The app block sent with strategy requests: package, version, app name, system and screen.
     */
    public static JSONObject getAppParam(Context context) {
        JSONObject object = new JSONObject();
        JsonArrays.put(object, "pkg", context.getPackageName());
        try {
            // If this lookup throws, versionName and versionCode are left out, but the rest of the
            // block is still filled.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            JsonArrays.put(object, "versionName", packageInfo.versionName);
            JsonArrays.put(object, "versionCode", packageInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonArrays.put(object, "appName", getAppName(context));
        JsonArrays.put(object, "os", "android");
        JsonArrays.put(object, "osVersion", Build.VERSION.RELEASE);
        JsonArrays.put(object, "model", Build.MODEL);
        JsonArrays.put(object, "network", getNetworkType(context));
        // Screen width and height are pixels taken from the resources' display metrics.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JsonArrays.put(object, "screenWidth", metrics.widthPixels);
        JsonArrays.put(object, "screenHeight", metrics.heightPixels);
        return object;
    }
}
