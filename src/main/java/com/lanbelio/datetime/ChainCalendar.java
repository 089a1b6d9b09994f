package com.lanbelio.datetime;

import java.util.Calendar;

/**
 * A Calendar whose changes can be chained: ChainCalendar.getInstance(t).add(Calendar.MONTH, 1).getTimeInMillis().
 */
public class ChainCalendar {

    private final Calendar mCalendar;

    /**
     * Works on a copy, so the Calendar passed in is left unchanged.
     */
    public ChainCalendar(Calendar calendar) {
        mCalendar = (Calendar) calendar.clone();
    }

    public static ChainCalendar getInstance() {
        return new ChainCalendar(Calendar.getInstance());
    }

    public static ChainCalendar getInstance(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return new ChainCalendar(calendar);
    }

    /**
     * Calendar.add: adding one month to Jan 31 gives the last day of February.
     */
    public ChainCalendar add(int field, int amount) {
        mCalendar.add(field, amount);
        return this;
    }

    public int get(int field) {
        return mCalendar.get(field);
    }

    public Calendar get() {
        return mCalendar;
    }

    public long getTimeInMillis() {
        return mCalendar.getTimeInMillis();
    }
}
