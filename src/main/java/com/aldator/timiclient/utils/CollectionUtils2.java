package com.aldator.timiclient.utils;

import java.util.Collection;

public class CollectionUtils2 {
    /**
     * Null counts as empty, so callers need no separate null check.
     */
    public static boolean isEmpty(Collection colls) {
        return colls == null || colls.isEmpty();
    }
}
