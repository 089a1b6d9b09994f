/*
 * URL-encodes and URL-decodes text using UTF-8 form encoding. Null or empty input is logged and
 * yields "", and a failed conversion is logged and also yields "".
 */
package com.lanbelio.algorithm.urlencode;

import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URLUtils
 */
@SuppressWarnings("JavaDoc")
public class URLUtils {

    private static String TAG = "URLUtils";

    /**
     * 编码
     */
    public static String urlEncoded(String url) {
        String result = "";
        if (null == url || url.equals("")) {
            Log.e(TAG, "urlEncoded error:" + url);
            return "";
        }

        try {
            // The string is turned into default-charset bytes and read back as UTF-8, which leaves
            // it unchanged when the default charset is UTF-8.
            String utf = new String(url.getBytes(), "UTF-8");
            // Form encoding turns spaces into "+", so "a b&c" becomes "a+b%26c".
            result = URLEncoder.encode(utf, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "urlEncoded error:" + url, e);
        }

        return result;
    }

    /**
     * 解码
     */
    public static String urlDecoded(String url) {
        String result = "";
        if (null == url || url.equals("")) {
            Log.e(TAG, "urlDecoded error:" + url);
            return "";
        }

        try {
            String utf = new String(url.getBytes(), "UTF-8");
            // Turns "+" back into a space. Malformed percent escapes throw and are caught, leaving
            // "".
            result = URLDecoder.decode(utf, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "urlDecoded error:" + url, e);
        }

        return result;
    }
}
