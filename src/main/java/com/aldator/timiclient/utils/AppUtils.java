package com.aldator.timiclient.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lanbelio.network.NetworkUtils;
import com.aldator.timiclient.TimiApplication;
import com.aldator.timiclient.manager.PrefsManager;
import com.aldator.timiclient.network.BillApiClient;
import com.aldator.timiclient.service.UserSession;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUtils {
    public static void syncCookies(Context context, String url) {
        // createInstance must run before CookieSyncManager.getInstance() is used on older Android
        // versions.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies are keyed by host only; a null url stays null.
        if (url != null) {
            Uri uri = Uri.parse(url);
            url = uri.getHost();
        }
        cookieManager.setCookie(url, "_tk =" + UserSession.getInstance().getAuthToken());
        // The device-info and pipe-prefixed token cookies go only to the app's own host, with
        // spaces stripped from the device value.
        if (url != null && url.contains("ledger-app.example")) {
            cookieManager.setCookie(url, "X-Device-Info=" + NetworkUtils.getXDeviceInfo(PrefsManager.getInstance().getDeviceId()).replace(" ", "") + ";Path=/;Domain=" + url);
            cookieManager.setCookie(url, "Auth-Token=" + BillApiClient.addPipePrefix(UserSession.getInstance().getAuthToken()) + ";Path=/;Domain=" + url);
        }

        // flush() exists from API 21; older versions sync through CookieSyncManager.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) TimiApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Reflection on framework internals. Each block catches and prints its own failure, so this
     * method never throws.
     */
    public static void unlockHiddenApiWarning() {
        try {
            Class clz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor= clz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class clz1 = Class.forName("android.app.ActivityThread");
            Method activityThreadMethod = clz1.getDeclaredMethod("currentActivityThread");
            activityThreadMethod.setAccessible(true);
            Object activityThread = activityThreadMethod.invoke(null);

            Field hiddenWarningShown = clz1.getDeclaredField("mHiddenApiWarningShown");
            hiddenWarningShown.setAccessible(true);
            hiddenWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 比较版本号的大小,前者大返回一个正数,后者大返回一个负数,相等则返回0
     */
    public static int compareVersions(String version1, String version2) {
        // An empty first version counts as smaller even when the second is also empty, so two
        // empty versions give -1.
        if (TextUtils.isEmpty(version1)) {
            return -1;
        } else if (TextUtils.isEmpty(version2)) {
            return 1;
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        List<String> versions1 = new ArrayList<>(Arrays.asList(versionArr1));
        List<String> versions2 = new ArrayList<>(Arrays.asList(versionArr2));
        // The shorter list is padded with zeros so "1.2" equals "1.2.0".
        int size = Math.max(versions1.size(), versions2.size());
        while (versions1.size() < size) {
            versions1.add("0");
        }
        while (versions2.size() < size) {
            versions2.add("0");
        }
        for (int i = 0; i < size; i++) {
            // A non-numeric part such as "2b" throws NumberFormatException.
            int v1 = Integer.parseInt(versions1.get(i));
            int v2 = Integer.parseInt(versions2.get(i));
            if (v1 > v2) {
                return 1;
            } else if (v1 < v2) {
                return -1;
            } else {
                continue;
            }
        }
        return 0;
    }
}
