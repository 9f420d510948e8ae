/*
 * Holds the selectable refresh intervals in milliseconds (-1, four hours, eight hours, one day,
 * five days); the default is four hours.
 */
package com.allevan.android.goevent.deeplinks;

import android.text.format.DateUtils;

public interface RefreshIntervals
{
    long[] intervals = new long[] { -1, DateUtils.HOUR_IN_MILLIS * 4, DateUtils.HOUR_IN_MILLIS * 8,  DateUtils.DAY_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 5 };
    long defaultInterval = intervals[1];
}
