package com.lanbelio.datetime;

import android.util.Pair;

import java.util.Calendar;

/**
 * Time ranges as [start, end) in milliseconds: end is the first instant of the next day or month.
 */
public class TimeRange {

    /**
     * Today: from 00:00 today to 00:00 tomorrow.
     */
    public static Pair<Long, Long> getDay() {
        Calendar start = CleanerCalendar.getDay();
        return range(start, Calendar.DAY_OF_MONTH);
    }

    /**
     * The current month.
     */
    public static Pair<Long, Long> getMonth() {
        return getMonth(System.currentTimeMillis());
    }

    /**
     * The month holding timeInMillis.
     */
    public static Pair<Long, Long> getMonth(long timeInMillis) {
        return range(CleanerCalendar.getMonth(timeInMillis), Calendar.MONTH);
    }

    /**
     * The given month; month is 1-based, so (2024, 12) ends at 1 January 2025.
     */
    public static Pair<Long, Long> getMonth(int year, int month) {
        return range(CleanerCalendar.getMonth(year, month), Calendar.MONTH);
    }

    private static Pair<Long, Long> range(Calendar start, int field) {
        long first = start.getTimeInMillis();
        long second = new ChainCalendar(start).add(field, 1).getTimeInMillis();
        return new Pair<>(first, second);
    }
}
