/*
 * Counts the calendar days since an install time in the device's current time zone. It truncates
 * both instants to local midnight and divides the gap by the length of a day.
 */
package com.minovex.adsdk.utils;

import java.util.Calendar;

public class DateUtils {
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Calendar days from the day of firstOpenTime to today: 0 on that day, 1 the next day.
     */
    public static int calculateInstallDay(long firstOpenTime) {
        // For example, installing at 23:50 and asking at 00:10 the next day gives 1, though only
        // twenty minutes have passed. A firstOpenTime in the future gives a negative count.
        long days = startOfDay(System.currentTimeMillis()) - startOfDay(firstOpenTime);
        // Rounded, since a day with a clock change is an hour shorter or longer.
        return (int) Math.round(days / (double) DAY_MILLIS);
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
