package com.lanbelio.lang;

import com.lanbelio.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Conversions between arrays, collections and maps.
 */
public class Transformer {

    public static final String TAG = "Transformer";

    /**
     * Turns one element into another, for {@link #foreach(Collection, One2One)}.
     */
    public interface One2One<A, B> {
        B transform(A a);
    }

    /**
     * One result per element, in the collection's order. A null collection gives an empty list.
     */
    public static <A, B> List<B> foreach(Collection<A> collection, One2One<A, B> one2One) {
        List<B> result = new ArrayList<>();
        if (collection != null) {
            for (A a : collection) {
                result.add(one2One.transform(a));
            }
        }
        return result;
    }

    /**
     * Key, value pairs to a map, as CollectionUtils.newHashMap: ("a", 1, "b", 2) gives {a=1, b=2}.
     */
    public static <K, V> Map<K, V> asMap(Object... keysValues) {
        return CollectionUtils.newHashMap(keysValues);
    }

    public static List<Double> doubles2DoubleList(double[] doubles) {
        List<Double> result = new ArrayList<>();
        if (doubles != null) {
            for (double d : doubles) {
                result.add(d);
            }
        }
        return result;
    }

    public static String[] stringCollection2Strings(Collection<String> strings) {
        return strings == null ? new String[0] : strings.toArray(new String[strings.size()]);
    }
}
