/*
 * Static date helpers built on Calendar in the default time zone and on the device's default
 * locale. combine joins a date-only value and a time-only value into one instant. The format
 * methods turn DateFormatPattern skeletons into text ordered by the locale, and the range
 * formatters are built from them.
 */
package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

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
        // Milliseconds are cleared rather than copied, so 2015-06-12 combined with 20:00:00.750
        // gives exactly 2015-06-12 20:00:00.000.
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /**
     * Format a date in the device's locale
     */
    public static String format(Context context, DateFormatPattern pattern, Date date) {
        Locale locale = Locale.getDefault();
        // The enum constant's name is the skeleton, so renaming a constant changes the output
        // format.
        return new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, pattern.name()), locale).format(date);
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // Year and day-of-year are both compared, so 31 Dec and 1 Jan of the next year count as
        // different days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The same time of day, a day later
     */
    public static Date nextDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Adding to the day field lets Calendar roll the month and year over, so 31 Dec 20:00
        // becomes 1 Jan 20:00 of the next year.
        day.add(Calendar.DAY_OF_MONTH, 1);
        return day.getTime();
    }

    /**
     * "20:00 - 21:15"; only the start when the end time is unknown
     */
    public static String formatTimeRange(Context context, Date dateStart, Date timeStart, Date dateEnd, Date timeEnd) {
        String start = format(context, DateFormatPattern.HHmm, timeStart);
        return timeEnd == null ? start : start + " - " + format(context, DateFormatPattern.HHmm, timeEnd);
    }

    /**
     * The day, then the time range: "Fri 12 June 20:00 - 21:15"
     */
    public static String formatDateRange(Context context, Date dateStart, Date timeStart, Date dateEnd, Date timeEnd) {
        return format(context, DateFormatPattern.EEEdMMMM, dateStart) + " " + formatTimeRange(context, dateStart, timeStart, dateEnd, timeEnd);
    }
}
