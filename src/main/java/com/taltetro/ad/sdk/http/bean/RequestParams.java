/*
 * Collects request values in insertion order and encodes them as an
 * application/x-www-form-urlencoded body. The package name and app id are put first, and later
 * puts follow them.
 */
package com.taltetro.ad.sdk.http.bean;

import android.content.Context;

import com.taltetro.ad.sdk.CshSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of one ad server request, sent as a form. Every request carries the app's package
 * and SDK app id.
 */
public class RequestParams {

    /**
     * A second put with the same key replaces the value but keeps the key's first position in the
     * body.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public RequestParams(Context context) {
        put("pkg", context.getPackageName());
        put("appId", CshSDK.getAppId());
    }

    public void setCodeId(String codeId) {
        put("codeId", codeId);
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    /**
     * A null value is sent as an empty value. Keys and values are URL-encoded, e.g. "a b" and
     * "x&y" give "a+b" and "x%26y", so "pkg=a+b&k=x%26y".
     */
    public String toBody() {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(entry.getKey())).append('=')
                    .append(encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
        }
        return body.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch is not reached in practice; if it
            // were, the text would go out unencoded.
            return text;
        }
    }
}
