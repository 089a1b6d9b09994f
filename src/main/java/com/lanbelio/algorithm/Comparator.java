package com.lanbelio.algorithm;

/**
 * Compares a filter value of one type with an element of another; 0 means the element matches
 * (see CollectionUtils.find).
 */
public interface Comparator<S, T> {
    int compareTo(S s, T t);
}
