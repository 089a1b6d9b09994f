package com.taltetro.ad.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the app parameter block for the "p" request value (Base64 of the UTF-8 text).
 */
public class ParamEncoder {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
