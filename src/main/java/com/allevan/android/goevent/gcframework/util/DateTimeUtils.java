package com.allevan.android.goevent.gcframework.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time helpers.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    public static Date now() {
        return new Date();
    }

    /**
     * The day of date at the time of day of time
     */
    public static Date combine(Date date, Date time) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar clock = Calendar.getInstance();
        clock.setTime(time);
        day.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        day.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        day.set(Calendar.SECOND, clock.get(Calendar.SECOND));
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }
}
