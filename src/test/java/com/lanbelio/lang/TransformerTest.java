/*
 * Checks three groups of Transformer helpers: mapping a list element by element, building a map
 * from alternating key and value arguments, and converting between primitive arrays, lists and
 * string arrays.
 */
package com.lanbelio.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The conversions the API client (request bodies), the budget lists and the daily totals use.
 */
public class TransformerTest {

    @Test
    public void foreachKeepsOneResultPerElementInOrder() {
        List<Integer> lengths = Transformer.foreach(Arrays.asList("a", "bbb", "cc"), new Transformer.One2One<String, Integer>() {
            @Override
            public Integer transform(String s) {
                return s.length();
            }
        });
        // The result has one entry per input in input order: "a" gives 1, "bbb" gives 3, "cc"
        // gives 2.
        assertEquals(Arrays.asList(1, 3, 2), lengths);
    }

    @Test
    public void asMapPairsKeysWithValuesAndRejectsAnOddCount() {
        // Six arguments pair up as (mobile, number), (type, 1) and (merge, false); values keep
        // their boxed types, Integer and Boolean.
        Map<String, Object> map = Transformer.asMap("mobile", "13800000000", "type", 1, "merge", false);
        assertEquals(3, map.size());
        assertEquals("13800000000", map.get("mobile"));
        assertEquals(1, map.get("type"));
        assertEquals(false, map.get("merge"));
        // A lone key has no value to pair with, and the result must be an empty map rather than an
        // exception.
        assertTrue(Transformer.asMap("email").isEmpty());
    }

    @Test
    public void arraysBecomeListsAndBack() {
        // Each double is boxed in order, and zeros stay as 0.0 entries rather than being dropped.
        assertEquals(Arrays.asList(0.0, 12.5, 0.0), Transformer.doubles2DoubleList(new double[]{0, 12.5, 0}));
        // Non-ASCII strings pass through unchanged and in their original order.
        assertArrayEquals(new String[]{"早", "ab"}, Transformer.stringCollection2Strings(Arrays.asList("早", "ab")));
    }
}
