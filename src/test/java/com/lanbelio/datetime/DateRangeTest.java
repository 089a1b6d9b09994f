/*
 * Checks TimeRange month ranges and the CleanerCalendar and ChainCalendar helpers against instants
 * built by at(). A month range runs from midnight on the first day to the next month's first day,
 * so adjacent months share a boundary.
 */
package com.lanbelio.datetime;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import java.util.Calendar;

import org.junit.Test;

/**
 * The month and day ranges the analysis, budget and popup screens are built on.
 */
public class DateRangeTest {

    /**
     * Builds an instant in the default time zone. clear() zeroes the seconds and milliseconds, and
     * the month is zero-based as in Calendar, unlike the one-based months TimeRange and
     * CleanerCalendar take.
     */
    private static long at(int year, int month0, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month0, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void monthRangeTakesAOneBasedMonthAndEndsAtTheNextMonthsStart() {
        Pair<Long, Long> feb = TimeRange.getMonth(2024, 2);
        assertEquals(at(2024, Calendar.FEBRUARY, 1, 0, 0), (long) feb.first);
        assertEquals(at(2024, Calendar.MARCH, 1, 0, 0), (long) feb.second);

        // December rolls over, so the range ends on 1 January of the next year.
        Pair<Long, Long> dec = TimeRange.getMonth(2024, 12);
        assertEquals(at(2024, Calendar.DECEMBER, 1, 0, 0), (long) dec.first);
        assertEquals(at(2025, Calendar.JANUARY, 1, 0, 0), (long) dec.second);
    }

    @Test
    public void oneMillisecondBeforeAMonthFallsInThePreviousMonth() {
        Pair<Long, Long> march = TimeRange.getMonth(at(2023, Calendar.MARCH, 17, 15, 30));
        // One millisecond before March starts is the last instant of February, and February's
        // range ends exactly where March's begins.
        Pair<Long, Long> previous = TimeRange.getMonth(march.first - 1);
        assertEquals(at(2023, Calendar.FEBRUARY, 1, 0, 0), (long) previous.first);
        assertEquals(march.first, previous.second);
    }

    @Test
    public void cleanerCalendarCutsToDayAndMonthStart() {
        // Adding 12345 ms past 18:45 shows that seconds and milliseconds are cut as well.
        long t = at(2023, Calendar.AUGUST, 9, 18, 45) + 12345;
        assertEquals(at(2023, Calendar.AUGUST, 9, 0, 0), CleanerCalendar.getDay(t).getTimeInMillis());
        assertEquals(at(2023, Calendar.AUGUST, 1, 0, 0), CleanerCalendar.getMonth(t).getTimeInMillis());
        assertEquals(31, CleanerCalendar.getMonth(2023, 8).getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aBillDayPastTheMonthsEndIsItsLastDay() {
        // A day past the month's end is clamped to its last day: 31 February gives the 28th in
        // 2023, and 30 February gives the 29th in the leap year 2024.
        assertEquals(at(2023, Calendar.FEBRUARY, 28, 0, 0), CleanerCalendar.getDay(2023, 2, 31).getTimeInMillis());
        assertEquals(at(2024, Calendar.FEBRUARY, 29, 0, 0), CleanerCalendar.getDay(2024, 2, 30).getTimeInMillis());
        assertEquals(at(2024, Calendar.MAY, 10, 0, 0), CleanerCalendar.getDay(2024, 5, 10).getTimeInMillis());
    }

    @Test
    public void chainCalendarAddsOnACopy() {
        Calendar jan31 = Calendar.getInstance();
        jan31.setTimeInMillis(at(2024, Calendar.JANUARY, 31, 0, 0));
        // Adding one month to 31 January clamps to 29 February 2024, and the source calendar must
        // stay at 31 January.
        ChainCalendar next = new ChainCalendar(jan31).add(Calendar.MONTH, 1);
        assertEquals(at(2024, Calendar.FEBRUARY, 29, 0, 0), next.getTimeInMillis());
        assertEquals(Calendar.FEBRUARY, next.get(Calendar.MONTH));
        assertEquals(at(2024, Calendar.JANUARY, 31, 0, 0), jan31.getTimeInMillis());
        assertEquals(at(2023, Calendar.DECEMBER, 31, 0, 0),
                ChainCalendar.getInstance(jan31.getTimeInMillis()).add(Calendar.MONTH, -1).getTimeInMillis());
    }
}
