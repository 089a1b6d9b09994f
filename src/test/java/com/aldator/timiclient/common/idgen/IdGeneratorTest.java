package com.aldator.timiclient.common.idgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The global ids bills and categories carry through sync: time since 2012-01-01, user and sequence.
 */
public class IdGeneratorTest {

    private static final long BASE = 1325376000000L;

    @Test
    public void composePacksTimeWorkerAndSequenceAndClampsEarlyTimes() {
        long id = new IdGenerator(2048 + 5, 4096 + 7).compose(BASE + 1000);
        assertEquals(1000, id >>> 23);
        assertEquals(5, (id >>> 12) & 2047);
        assertEquals(7, id & 4095);

        assertEquals(0, new IdGenerator(1, 0).compose(BASE - 1) >>> 23);
    }

    @Test
    public void createKeepsTheUserAndTimeAndOrdersIdsByTime() {
        long first = IdGenerator.create(42, BASE + 5000);
        long later = IdGenerator.create(42, BASE + 5001);
        assertEquals(5000, first >>> 23);
        assertEquals(42, (first >>> 12) & 2047);
        assertTrue(later > first);
    }
}
