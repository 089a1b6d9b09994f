package com.lanbelio.util;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class UrlUtils {

    public static final String TAG = "UrlUtils";

    /**
     * append key value to url parameters
     *
     * @param url
     * @param key
     * @param value
     * @return if url == null or "", return url
     */
    public static String appendParameter(String url, String key, String value) {
        return appendParameters(url, key, value);
    }

    /**
     * append keyvalue to url parameters
     *
     * @param url
     * @param parameters key value, key value ....
     * @return if url == null or "", return url
     */
    public static String appendParameters(String url, String... parameters) {
        String res = url;

        if (!TextUtils.isEmpty(url) && parameters.length != 0) {
            try {
                // reconstruct query params
                Uri.Builder builder = getBuilder(url);

                // Existing keys are not replaced, so a repeated key is appended again.
                for (int i = 0; i < parameters.length; i++) {
                    if (i < parameters.length - 1) {
                        // Parameters are read as key, value pairs, and the pre-increment consumes
                        // the value. An odd count gives the last key an empty value: ("a", "1",
                        // "b") yields a=1&b=.
                        builder.appendQueryParameter(parameters[i], parameters[++i]);
                    } else {
                        builder.appendQueryParameter(parameters[i], "");
                    }
                }
                res = builder.toString();

            } catch (Exception e) {
                // Any failure while building returns the input unchanged.
                res = url;
            }
        }

        return res;

    }

    /**
     * append map data to url parameters
     *
     * @param url
     * @param parameters
     * @return if url == null or "", return url
     */
    public static String appendParameters(String url, Map<String, String> parameters) {
        String res = url;

        if (!TextUtils.isEmpty(url) && parameters != null && parameters.size() != 0) {
            try {
                // reconstruct query params
                Uri.Builder builder = getBuilder(url);

                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                res = builder.toString();

            } catch (Exception e) {
            }
        }

        // This is the original url when the input is empty or when building fails.
        return res;
    }

    /**
     * del key param
     *
     * @param key
     * @return if url == null or "", return url
     */
    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    public static String delParameter(String url, String key) {
        // getQueryParameterNames needs API 11, which is why the annotation targets Honeycomb.
        String res = url;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = getUri(url);

            // deconstruct our query params
            Set<String> paramNames
                    = uri.getQueryParameterNames();

            // reconstruct query params
            Uri.Builder builder = uri.buildUpon().clearQuery();

            // The query is rebuilt from scratch, keeping every value of each repeated name except
            // key.
            for (String paramName : paramNames) {
                if (!paramName.equals(key)) {
                    List<String> values = uri.getQueryParameters(paramName);
                    for (String value : values) {
                        builder.appendQueryParameter(paramName, value);
                    }
                }
            }
            res = builder.toString();
        }
        return res;
    }

    /**
     * modify key param
     *
     * @param key
     * @return if url == null or "", return url
     */
    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    public static String modifyParameter(String url, String key, String value) {
        String res = url;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = getUri(url);

            // deconstruct our query params
            Set<String> paramNames
                    = uri.getQueryParameterNames();

            // reconstruct query params
            Uri.Builder builder = uri.buildUpon().clearQuery();

            // All occurrences of key collapse into one value; if key is absent, nothing is added.
            for (String paramName : paramNames) {
                if (paramName.equals(key)) {
                    builder.appendQueryParameter(key, value);
                } else {
                    List<String> values = uri.getQueryParameters(paramName);
                    for (String val : values) {
                        builder.appendQueryParameter(paramName, val);
                    }
                }
            }
            res = builder.toString();
        }
        return res;
    }

    /**
     * get key value
     *
     * @param key
     * @return if url == null or "", return null
     */
    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    public static String getParameter(String url, String key) {
        String value = null;

        if (!TextUtils.isEmpty(url)) {
            Uri uri = getUri(url);
            // This is null when key is missing.
            value = uri.getQueryParameter(key);
            if (value == null) {
                //先解码
                url = Uri.decode(url);
                uri = getUri(url);
                value = uri.getQueryParameter(key);
            }
        }

        return value;
    }

    /**
     * Uri.parse does not validate, so malformed input yields a Uri rather than an exception.
     */
    private static Uri getUri(String url) {
        return Uri.parse(url);
    }

    private static Uri.Builder getBuilder(String url) {
        Uri uri = Uri.parse(url);
        return uri.buildUpon();
    }
}
