package com.lanbelio.collection;

/**
 * Three values kept together, in the manner of android.util.Pair.
 */
public class Triple<F, S, T> {

    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
