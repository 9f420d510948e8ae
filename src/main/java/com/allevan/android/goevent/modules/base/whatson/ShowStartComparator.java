package com.allevan.android.goevent.modules.base.whatson;

import com.allevan.android.goevent.gcframework.util.DateTimeUtils;

import java.util.Comparator;
import java.util.Date;

/**
 * {@link Comparator} implementation for sorting a {@link List} of Show items by their start date and time, in ascending order.
 *
 */
final class ShowStartComparator implements Comparator {
    @Override
    public final int compare(Object object1, Object object2) {
        ShowItem show1 = (ShowItem) object1;
        ShowItem show2 = (ShowItem) object2;
        // Sorts ascending by start date combined with start time. Both arguments must be ShowItem,
        // or the cast throws ClassCastException.
        Date dateTime1 = DateTimeUtils.combine(show1.startDateTime, show1.startTime);
        Date dateTime2 = DateTimeUtils.combine(show2.startDateTime, show2.startTime);
        return dateTime1.compareTo(dateTime2);
    }
}
