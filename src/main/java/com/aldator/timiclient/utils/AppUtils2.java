package com.aldator.timiclient.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.aldator.timiclient.TimiApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppUtils2 {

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
     * Non-negative ids map to "type_big_<id>" and negative ones to "type_big_n<abs>", so -3 looks
     * up type_big_n3. getIdentifier returns 0 when no such drawable exists.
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
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 3dp at density
        // 1.5 gives 5.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(float px) {
        float density = TimiApplication.appContext.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(millis);
    }

    /**
     * prefix[0] goes before the number and prefix[1] after; null or empty parts are skipped.
     * Example: (3.456, "↑", "%") gives "↑3.46%". The decimal separator follows the default locale.
     */
    public static CharSequence formatValue(double value, CharSequence... prefix) {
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

    /**
     * Negative values show their magnitude after "↓". Zero, including -0.0, gives "相同" with no
     * suffix.
     */
    public static CharSequence formatChange(double value, String suffix) {
        String chg;
        if (value > 0) {
            // This cast holds because formatValue always returns a String.
            chg = (String) formatValue(value, "↑", suffix);
        } else if (value == 0) {
            chg = "相同";
        } else {
            chg = (String) formatValue(-value, "↓", suffix);
        }
        return colorArrows(chg);
    }

    /**
     * Null or empty input yields an empty SpannableString, never null.
     */
    public static SpannableString colorArrows(String s) {
        SpannableString _s;
        if (!TextUtils.isEmpty(s)) {
            _s = new SpannableString(s);
            int idx = -1;
            // Searching from idx + 1 finds each arrow once; every span covers one UTF-16 char.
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
     * isValidId lowercases its input first, so entries here must be lowercase.
     */
    private static final List<String> invalidIds = new ArrayList<String>() {
        {
            add("9774d56d682e549c");
            add("0123456789abcdef");
        }
    };

    /**
     * When the id is rejected, a new random UUID is made on every call, so the result is not
     * stable. Any character other than letters, digits, '-' and '*' becomes '*'.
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
     * Returns "" if the lookup throws. Settings.Secure.getString can still return null.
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
