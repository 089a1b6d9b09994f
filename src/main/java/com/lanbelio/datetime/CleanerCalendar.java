package com.lanbelio.datetime;

import java.util.Calendar;

/**
 * Calendars cut down to the start of a day or of a month (the smaller fields cleared), in the
 * default time zone. Months passed as numbers are 1-based (1 = January).
 */
public class CleanerCalendar {

    public static Calendar getDay() {
        return getDay(System.currentTimeMillis());
    }

    /**
     * 00:00:00.000 of the day holding timeInMillis.
     */
    public static Calendar getDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        clearTime(calendar);
        return calendar;
    }

    /**
     * 00:00 of the given day; a day past the month's end gives its last day (31 in February gives
     * the 28th or 29th).
     */
    public static Calendar getDay(int year, int month, int day) {
        Calendar calendar = getMonth(year, month);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    public static Calendar getMonth() {
        return getMonth(System.currentTimeMillis());
    }

    /**
     * 00:00 on the first day of the month holding timeInMillis.
     */
    public static Calendar getMonth(long timeInMillis) {
        Calendar calendar = getDay(timeInMillis);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * 00:00 on the first day of the month; month is 1-based.
     */
    public static Calendar getMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar;
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
