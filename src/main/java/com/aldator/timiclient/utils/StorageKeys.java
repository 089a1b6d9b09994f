/*
 * Holds constant key names for stored data; keys containing %s are String.format patterns that
 * need one argument.
 */
package com.aldator.timiclient.utils;

public interface StorageKeys {
    interface Keys {
        String WELFARE_LIST = "welfare_list_new";
        String STORE_PRODUCT = "store_product";
        String STORE_PURCHASES = "store_purchases_%s";
        String LAST_PRODUCT = "last_product_%s";
        String LAST_WELFARE = "last_welfare_%s";
    }
}
