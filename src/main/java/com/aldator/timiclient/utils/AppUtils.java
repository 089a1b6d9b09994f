/*
 * Static helpers used across the app: WebView cookie setup, network and screen queries, dp/px
 * conversion, version comparison, number formatting with colored arrows, drawable lookup by type
 * id, and a device id fallback. Most of them read TimiApplication.appContext, so that field must
 * be set before they run. The cookie, vibrate and device id helpers take a Context argument
 * instead.
 */
package com.aldator.timiclient.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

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
import java.util.UUID;

public class AppUtils {
    public static void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (url != null) {
            Uri uri = Uri.parse(url);
            url = uri.getHost();
        }
        cookieManager.setCookie(url, "_tk =" + UserSession.getInstance().getAuthToken());
        if (url != null && url.contains("ledger-app.example")) {
            // Spaces are stripped from the device info before it becomes a cookie value.
            cookieManager.setCookie(url, "X-Device-Info=" + NetworkUtils.getXDeviceInfo(PrefsManager.getInstance().getDeviceId()).replace(" ", "") + ";Path=/;Domain=" + url);
            cookieManager.setCookie(url, "Auth-Token=" + BillApiClient.addPipePrefix(UserSession.getInstance().getAuthToken()) + ";Path=/;Domain=" + url);
        }

        // On API 21 and up, flush persists the cookies; older releases need
        // CookieSyncManager.sync, which is why createInstance runs at the top.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Removes session cookies only; persistent cookies that have an expiry remain.
     */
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
     * Uses reflection on framework internals. The two try blocks are independent, so a failure in
     * the first does not stop the second, and any exception is only printed. The second block sets
     * mHiddenApiWarningShown to true on the current ActivityThread object.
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
        // An empty version1 returns -1 even when version2 is also empty. The shorter list is
        // padded with "0", so "1.2" equals "1.2.0". Segments compare as numbers, so "1.10" vs
        // "1.9" returns 1. A non-numeric segment such as "2b" makes parseInt throw
        // NumberFormatException.
        if (TextUtils.isEmpty(version1)) {
            return -1;
        } else if (TextUtils.isEmpty(version2)) {
            return 1;
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        List<String> versions1 = new ArrayList<>(Arrays.asList(versionArr1));
        List<String> versions2 = new ArrayList<>(Arrays.asList(versionArr2));
        int size = Math.max(versions1.size(), versions2.size());
        while (versions1.size() < size) {
            versions1.add("0");
        }
        while (versions2.size() < size) {
            versions2.add("0");
        }
        for (int i = 0; i < size; i++) {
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

    public static int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) TimiApplication.appContext.getSystemService(Context
                .WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) TimiApplication.appContext.getSystemService(Context
                .WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Builds the resource name from the type id: 5 gives type_big_5 and -3 gives type_big_n3.
     * getIdentifier returns 0 when no such drawable exists, and that 0 is returned as is.
     */
    public static int getTypeBigDrawableId(int typeId) {
        int drawableId;
        if (typeId >= 0)
        drawableId = TimiApplication.appContext.getResources().getIdentifier("type_big_" +
                typeId, "drawable", TimiApplication.appContext.getPackageName());
        else {
            int nId = Math.abs(typeId);
            drawableId = TimiApplication.appContext.getResources().getIdentifier("type_big_n" +
                    nId, "drawable", TimiApplication.appContext.getPackageName());
        }
        return drawableId;
    }

    public static int dpToPx(float dp) {
        float density = TimiApplication.appContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(float px) {
        float density = TimiApplication.appContext.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, which becomes 10 dp.
        return (int) (px / density + 0.5f);
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }

    public static CharSequence formatValue(double value, CharSequence... prefix) {
        // prefix[0] goes before the number and prefix[1] after it. Further entries are ignored,
        // and null or empty ones are skipped. formatValue(3.456, "+", "%") gives "+3.46%". The
        // number is formatted in the default locale, so the decimal separator can vary.
        CharSequence cs1 = prefix.length > 0 ? prefix[0] : null;

        CharSequence cs2 = prefix.length > 1 ? prefix[1] : null;
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(cs1)) {
            builder.append(cs1);
        }
        builder.append(String.format("%.2f", value));
        if (!TextUtils.isEmpty(cs2)) {
            builder.append(cs2);
        }
        return builder.toString();
    }

    public static CharSequence formatChange(double value, String suffix) {
        String chg;
        // The arrow carries the sign, so a negative value is negated before formatting: -2.5 with
        // suffix "%" gives "↓2.50%". Exactly 0 gives the fixed text 相同 with no suffix.
        if (value > 0) {
            chg = (String) formatValue(value, "↑", suffix);
        } else if (value == 0) {
            chg = "相同";
        } else {
            chg = (String) formatValue(-value, "↓", suffix);
        }
        return colorArrows(chg);
    }

    public static SpannableString colorArrows(String s) {
        SpannableString _s;
        if (!TextUtils.isEmpty(s)) {
            _s = new SpannableString(s);
            int idx = -1;
            // Each search starts at idx + 1, so every arrow is found, not just the first. Up and
            // down arrows get different colors, and each span covers that one character. A null or
            // empty s yields an empty SpannableString.
            while ((idx = s.indexOf("↑", idx + 1)) != -1) {
                //up
                _s.setSpan(new ForegroundColorSpan(0xffd0021b), idx, idx + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            idx = -1;
            while ((idx = s.indexOf("↓", idx + 1)) != -1) {
                //down
                _s.setSpan(new ForegroundColorSpan(0xffb8bd00), idx, idx + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        } else
            _s = new SpannableString("");
        return _s;
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = TimiApplication.appContext.getPackageManager().getPackageInfo(TimiApplication.appContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * IDs in this list are treated as unusable; isValidId lowercases the input before checking
     * against them.
     */
    private static final List<String> invalidIds = new ArrayList<String>() {
        {
            add("9774d56d682e549c");
            add("0123456789abcdef");
        }
    };

    /**
     * When the Android ID is missing or listed as invalid, a new random UUID is made on every
     * call, so the result is not stable between calls in that case. Any character other than
     * letters, digits, '-' and '*' is then replaced by '*'.
     */
    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);

        if (!isValidId(androidId)) {
            androidId = UUID.randomUUID().toString();
        }

        if (!TextUtils.isEmpty(androidId)) {
            androidId = androidId.replaceAll("[^a-zA-Z0-9-*]", "*");
        }

        return androidId;
    }

    public static boolean isValidId(String androidId) {
        return !TextUtils.isEmpty(androidId) && !invalidIds.contains(androidId.toLowerCase());
    }

    /**
     * Returns "" if the lookup throws. Settings.Secure.getString can also return null, and
     * isValidId treats null as invalid.
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings
                    .Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }
}
