package com.aldator.timiclient.utils;

import android.content.Context;
import android.util.Patterns;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: empty checks, input rules, money text, CSV fields and dp sizes.
 */
public class StringUtils {

    /**
     * Account names: 4 to 20 letters, digits or underscores.
     */
    private static final Pattern USER_NAME = Pattern.compile("^[A-Za-z0-9_]{4,20}$");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmail(String s) {
        return !isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    public static boolean isValidUserName(String s) {
        return !isEmpty(s) && USER_NAME.matcher(s).matches();
    }

    /**
     * Money as shown in the app: two decimals, "." as separator whatever the locale
     * (1234.5 gives "1234.50").
     */
    public static String formatMoney(double money) {
        return String.format(Locale.US, "%.2f", money);
    }

    /**
     * Shows money in the app's thin figures.
     */
    public static void applyMoneyFont(Context context, TextView textView) {
        try {
            textView.setTypeface(TypefaceUtils.getThinTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One CSV field: text holding a comma, quote or line break is quoted, with quotes doubled.
     */
    public static String escapeCsv(String s) {
        if (s == null) {
            return "";
        }
        if (s.contains(",") || s.contains("\"") || s.contains("\n") || s.contains("\r")) {
            return "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return AppUtils.dpToPx(dp);
    }
}
