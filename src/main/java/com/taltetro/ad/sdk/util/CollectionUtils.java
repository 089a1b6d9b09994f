package com.taltetro.ad.sdk.util;

import java.util.Collection;

/**
 * Null-safe collection checks: a null collection is empty and has size 0.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(Collection collection) {
        return collection == null ? 0 : collection.size();
    }
}
