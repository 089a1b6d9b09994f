/*
 * Date helpers built on Calendar and SimpleDateFormat in the device's default time zone and
 * locale. They format timestamps, compare days, months and years, do calendar arithmetic, and work
 * out monthly periods that begin on a given day of the month. Each method builds its own Calendar
 * or formatter, so calls share no state. Month parameters are Calendar's zero-based months, except
 * in getMonthMillisRange, which takes one-based months.
 */
package com.aldator.timiclient.utils;

import android.annotation.SuppressLint;
import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    public static String formatDay(long timestamp) {
        return formatTime(timestamp, "yyyyMMdd");
    }

    public static String formatMonth(long timestamp) {
        return formatTime(timestamp, "yyyyMM");
    }

    public static String formatChineseDate(long timestamp) {
        return formatTime(timestamp, "yyyy年MM月dd日");
    }

    public static String formatDateTime(long timestamp) {
        return formatTime(timestamp, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatTime(long timestamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(timestamp));
    }

    /**
     * If the text does not match the pattern, the stack trace is printed and the returned calendar
     * still holds the current time, so a failure looks like a parse of now.
     */
    public static Calendar parseDate(String sDate, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cd = Calendar.getInstance();
        try {
            Date date = sdf.parse(sDate);
            cd.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cd;
    }

    /**
     * Formats the latest date, not after today, that falls on dayOfMonth, clamped to the month's
     * length. Today the 20th with 15 gives the 15th of this month, and today the 10th with 15
     * gives the 15th of last month. On the last day of a 28-day February with 30, today itself is
     * used, since this month has no 30th.
     */
    public static String formatDayOfMonth(int dayOfMonth, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cd = Calendar.getInstance();
        int day = cd.get(Calendar.DAY_OF_MONTH);
        if (day < dayOfMonth) {
            //返回上个月
            if (day == cd.getActualMaximum(Calendar.DAY_OF_MONTH))
                return sdf.format(cd.getTimeInMillis());
            // Moving to day 1 before stepping the month back stops a day such as the 31st from
            // rolling into the wrong month. A lenient calendar turns month -1 in January into
            // December of the previous year.
            cd.set(Calendar.DAY_OF_MONTH, 1);
            cd.set(Calendar.MONTH, cd.get(Calendar.MONTH) - 1);
            // With dayOfMonth 31 and a 28-day previous month, this yields the 28th.
            cd.set(Calendar.DAY_OF_MONTH, Math.min(cd.getActualMaximum(Calendar.DAY_OF_MONTH), dayOfMonth));
        } else {
            cd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        return sdf.format(cd.getTimeInMillis());
    }

    public static String formatDate(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * Compares yyyyMMdd strings, so two instants on the same local calendar day match.
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        String day1 = formatDay(timestamp1);
        String day2 = formatDay(timestamp2);
        return day1.compareTo(day2) == 0;
    }

    /**
     * Counts the calendar months touched from the first timestamp to the second, inclusive and
     * signed, and ignores days. January to March gives 2 + 1 = 3, March back to January gives -2 -
     * 1 = -3, and the same month gives 1.
     */
    public static int monthsBetween(long timestamp1, long timestamp2) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp1);
        int dateFrom = c.get(Calendar.MONTH);
        int yearFrom = c.get(Calendar.YEAR);

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timestamp2);
        int dateTo = c2.get(Calendar.MONTH);
        int yearTo = c2.get(Calendar.YEAR);
        int months = dateTo - dateFrom + (yearTo - yearFrom) * 12;
        return  (months < 0? -1:1) + months;
    }

    /**
     * Changes and reuses the supplied calendar, keeping its time zone, and returns local midnight
     * of the timestamp's day.
     */
    public static long startOfDay(Calendar c, long timestamp) {
        c.setTimeInMillis(timestamp);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static long addDays(long timestamp, int day) {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(timestamp);
        cd.add(Calendar.DAY_OF_MONTH, day);
        return cd.getTimeInMillis();
    }

    public static long addYear(long timestamp) {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(timestamp);
        cd.add(Calendar.YEAR, 1);
        return cd.getTimeInMillis();
    }

    public static long addMonth(long timestamp) {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(timestamp);
        cd.add(Calendar.MONTH, 1);
        return cd.getTimeInMillis();
    }

    /**
     * Month is zero-based, so month 0 of year Y yields (Y-1, 11).
     */
    public static Pair<Integer, Integer> getPreviousYearMonth(int year, int month) {
        Calendar cd = Calendar.getInstance();
        cd.set(year, month, 1, 0, 0, 0);
        cd.add(Calendar.MONTH, -1);
        return new Pair<Integer, Integer>(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH));
    }

    /**
     * Truncates both now and the timestamp to local midnight. Both calendars come from getInstance
     * with the same settings, so equals depends only on the instant.
     */
    public static boolean isToday(long timestamp) {
        Calendar cd = Calendar.getInstance();
        cd.set(Calendar.HOUR_OF_DAY, 0);
        cd.set(Calendar.MINUTE, 0);
        cd.set(Calendar.SECOND, 0);
        cd.set(Calendar.MILLISECOND, 0);
        Calendar cd2 = Calendar.getInstance();
        cd2.setTimeInMillis(timestamp);
        cd2.set(Calendar.HOUR_OF_DAY, 0);
        cd2.set(Calendar.MINUTE, 0);
        cd2.set(Calendar.SECOND, 0);
        cd2.set(Calendar.MILLISECOND, 0);
        return cd.equals(cd2) ? true : false;
    }

    public static boolean isInCurrentMonth(long timestamp) {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(timestamp);
        int month = cd.get(Calendar.MONTH);
        int year = cd.get(Calendar.YEAR);
        return isCurrentMonth(year, month);
    }

    public static boolean isCurrentMonth(int year, int month) {
        Calendar cd = Calendar.getInstance();
        int month2 = cd.get(Calendar.MONTH);
        int year2 = cd.get(Calendar.YEAR);
        return month2 == month && year2 == year;
    }

    public static boolean isInCurrentYear(long timestamp) {
        Calendar cd = Calendar.getInstance();
        int year = cd.get(Calendar.YEAR);
        cd.setTimeInMillis(timestamp);
        int year2 = cd.get(Calendar.YEAR);
        return year == year2;
    }

    public static int getMaxDayOfMonth(int year, int month) {
        Calendar cd = Calendar.getInstance();
        cd.set(year, month, 1, 0, 0, 0);
        return cd.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar numbers weekdays from 1 for Sunday to 7 for Saturday, and each number maps to its
     * Chinese weekday name.
     */
    public static String getWeekdayName(long timestamp) {
        String week = "";
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(timestamp);
        int day = cd.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case 1:
                week = "星期日";
                break;
            case 2:
                week = "星期一";
                break;
            case 3:
                week = "星期二";
                break;
            case 4:
                week = "星期三";
                break;
            case 5:
                week = "星期四";
                break;
            case 6:
                week = "星期五";
                break;
            case 7:
                week = "星期六";
                break;
            default:
                break;
        }
        return week;
    }

    public static boolean isSameDayStrict(long timestamp1, long timestamp2) {
        return DateUtils.formatDay(timestamp1).equals(DateUtils.formatDay(timestamp2));
    }

    public static boolean isSameMonth(long timestamp1, long timestamp2) {
        return DateUtils.formatTime(timestamp1, "yyyyMM").equals(DateUtils.formatTime(timestamp2, "yyyyMM"));
    }

    public static boolean isSameYear(long timestamp1, long timestamp2) {
        return DateUtils.formatTime(timestamp1, "yyyy").equals(DateUtils.formatTime(timestamp2, "yyyy"));
    }

    //获取按月模式的时间范围
    public static long[] getMonthRange(int dayOfMonth) {
        //获取当前时间
        Calendar cd = Calendar.getInstance();
        // Returns the midnights that start and end the last completed period beginning on
        // dayOfMonth, and the end is the date formatDayOfMonth picks. Today the 20th with 15 gives
        // last month's 15th to this month's 15th. Today the 10th with 15 gives the 15th two months
        // back to last month's 15th.
        int day = cd.get(Calendar.DAY_OF_MONTH);
        long[] range = new long[2];
        if (day < dayOfMonth) {
            //返回上个月
            if (day ==  cd.getActualMaximum(Calendar.DAY_OF_MONTH)) {//设置时间
                // Today is the last day of a month shorter than dayOfMonth, so today's midnight is
                // the end and the previous month's clamped day is the start. With 30 on the last
                // day of a 28-day February, the period starts on January 30th.
                cd.set(Calendar.HOUR_OF_DAY, 0);
                cd.set(Calendar.MINUTE, 0);
                cd.set(Calendar.SECOND, 0);
                cd.set(Calendar.MILLISECOND, 0);
                range[1] = cd.getTimeInMillis();
                cd.set(Calendar.DAY_OF_MONTH, 1);
                cd.set(Calendar.MONTH, cd.get(Calendar.MONTH) - 1);
                cd.set(Calendar.DAY_OF_MONTH, Math.min(cd.getActualMaximum(Calendar.DAY_OF_MONTH), dayOfMonth));
                range[0] = cd.getTimeInMillis();
            } else {
                // The end is the previous month's clamped dayOfMonth, and the start is one more
                // month back. Both are reached through day 1 to avoid rollover.
                cd.set(Calendar.DAY_OF_MONTH, 1);
                cd.set(Calendar.MONTH, cd.get(Calendar.MONTH) - 1);
                cd.set(Calendar.DAY_OF_MONTH, Math.min(cd.getActualMaximum(Calendar.DAY_OF_MONTH), dayOfMonth));
                //设置时间
                cd.set(Calendar.HOUR_OF_DAY, 0);
                cd.set(Calendar.MINUTE, 0);
                cd.set(Calendar.SECOND, 0);
                cd.set(Calendar.MILLISECOND, 0);
                range[1] = cd.getTimeInMillis();
                cd.set(Calendar.DAY_OF_MONTH, 1);
                cd.set(Calendar.MONTH, cd.get(Calendar.MONTH) - 1);
                cd.set(Calendar.DAY_OF_MONTH, Math.min(cd.getActualMaximum(Calendar.DAY_OF_MONTH), dayOfMonth));
                range[0] = cd.getTimeInMillis();
            }
        } else {
            // Today is on or after dayOfMonth. The start is last month's clamped day, and the end
            // returns to this month, where dayOfMonth always exists and the time fields are
            // already zero.
            cd.set(Calendar.DAY_OF_MONTH, 1);
            cd.set(Calendar.MONTH, cd.get(Calendar.MONTH) - 1);
            cd.set(Calendar.DAY_OF_MONTH, Math.min(cd.getActualMaximum(Calendar.DAY_OF_MONTH), dayOfMonth));
            //设置时间
            cd.set(Calendar.HOUR_OF_DAY, 0);
            cd.set(Calendar.MINUTE, 0);
            cd.set(Calendar.SECOND, 0);
            cd.set(Calendar.MILLISECOND, 0);
            range[0] = cd.getTimeInMillis();
            cd.set(Calendar.DAY_OF_MONTH, 1);
            cd.set(Calendar.MONTH, cd.get(Calendar.MONTH) + 1);
            cd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            range[1] = cd.getTimeInMillis();
        }
        return range;
    }

    /**
     * Minutes since local midnight, so 13:45 gives 825.
     */
    public static int getMinutesOfDay() {
        Calendar cd = Calendar.getInstance();
        int hour = cd.get(Calendar.HOUR_OF_DAY);
        int minute = cd.get(Calendar.MINUTE);
        return hour * 60 + minute;
    }

    /**
     * Hours 10 through 20 inclusive count, so 20:59 is true and 21:00 is false.
     */
    public static boolean isBusinessHours(long timestamp) {
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(timestamp);
        int hour = cd.get(Calendar.HOUR_OF_DAY);
        return hour >= 10 && hour <= 20;
    }

    /**
     * clear() zeroes every field, so year Y with month 2 yields the start of February and the
     * start of March, an end-exclusive range.
     */
    public static Pair<Long, Long> getMonthMillisRange(int year, int month) {
        Calendar cd = Calendar.getInstance();
        cd.clear();
        cd.set(Calendar.YEAR, year);
        cd.set(Calendar.MONTH, month - 1);
        long startTime = cd.getTimeInMillis();
        cd.add(Calendar.MONTH, 1);
        long endTime = cd.getTimeInMillis();
        return new Pair<>(startTime, endTime);
    }

    //day为0表示当前日期，正数表示未来某天，负数表示过去某天
    public static long getDayStartMillis(int day) {
        // Shifts the current moment by day days, then truncates to midnight with startOfDay on the
        // same calendar.
        Calendar cd = Calendar.getInstance();
        cd.add(Calendar.DAY_OF_YEAR, day);
        long millis = cd.getTimeInMillis();
        return startOfDay(cd, millis);
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms. On a daylight-saving change day, adding this differs
     * from the calendar-day steps used above.
     */
    public static final long ONE_DAY = 60 * 60 * 24 * 1000L;
}
