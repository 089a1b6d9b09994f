package com.lanbelio.lang;

public class ObjectUtils {

    public static final String TAG = "ObjectUtils";

    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not.
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The value, or defaultValue when the value is null.
     */
    public static <T> T getOpt(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
