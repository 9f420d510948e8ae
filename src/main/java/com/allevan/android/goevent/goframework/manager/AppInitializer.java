/*
 * Schedules wake-up alarms ahead of the start of favorite shows and speakers, offset by a lead
 * time the user picks from preset values and that is kept in shared preferences. A lazily created
 * singleton holds the application context, the AlarmManager and the current lead time, which is
 * read once at construction. setInterval, onVersionUpdated and refresh all go through
 * rescheduleAlarms, which cancels before it schedules. Both halves query ShowsExtended for the
 * current favorite ids and build the per-row PendingIntent the same way through getAlertIntent.
 * Static helpers turn the preset values into display labels.
 */
package com.allevan.android.goevent.goframework.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.allevan.android.goevent.deeplinks.RefreshIntervals;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.provider.PromotionContent;
import com.allevan.android.goevent.goframework.provider.ShowContent;
import com.allevan.android.goevent.goframework.receiver.AlertReceiver;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Schedules the reminder alarms for the favorite items,
 * using the alert time chosen by the user.
 */
public final class AppInitializer implements Refreshable {

    /**
     * the singleton instance
     */
    private static AppInitializer instance;

    // ivars
    private Context context;
    private AlarmManager alarmManager;
    /**
     * Lead time in milliseconds before an item's start; a negative value means no alerts, since
     * scheduleAlarms skips it and formatInterval gives it a separate label.
     */
    private long interval;

    /**
     * Constructor
     */
    private AppInitializer(Context context) {

        // setup instance state
        this.context = context.getApplicationContext();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // restore preferences
        SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        // Read only here; afterwards setInterval is the only place that changes it, and it updates
        // this field and the stored preference together.
        interval = prefs.getLong(PreferenceKeys.getAlertTimeBeforeKey(), RefreshIntervals.defaultInterval);
    }

    /**
     * Get the singleton instance
     */
    public static AppInitializer getInstance(Context context) {
        // The first caller creates the instance; only the application context is kept, so an
        // activity passed in is not retained.
        if (instance == null) instance = new AppInitializer(context);
        return instance;
    }

    /**
     * Get the interval value in milliseconds
     */
    public final long getInterval() {
        return interval;
    }

    /**
     * Get the index of the current interval
     *
     * @return The index position, relative to the intervals
     * array or -1 if unknown
     */
    public final int indexOfInterval() {

        // Stays -1 when the stored value matches none of the presets.
        int result = -1;
        // Only the first five presets are scanned, the same bound used by setInterval and
        // getIntervalLabels, so indices and labels stay aligned.
        for (int i = 0; i < 5; i++) {
            if (RefreshIntervals.intervals[i] == interval) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Set a new interval
     */
    public final void setInterval(int position) {

        // Positions outside 0..4 are ignored without any error.
        if (position >= 0 && position < 5) {

            long newInterval = RefreshIntervals.intervals[position];
            // Picking the preset already in use does nothing: nothing is written, nothing is
            // rescheduled and no event is tracked.
            if (newInterval != interval) {

                // save new preference
                SharedPreferences prefs = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(PreferenceKeys.getAlertTimeBeforeKey(), newInterval);
                editor.commit();
                // The field must be updated before rescheduling, because scheduleAlarms reads it.
                interval = newInterval;

                // cancel existing alarms and re-schedule using new setting
                rescheduleAlarms();

                // Positive values are reported in minutes, e.g. 900000 ms gives "15"; zero or a
                // negative value is sent unchanged.
                Analytics.getInstance(context).trackEvent("user_settings_reminder", "change", Long.toString(newInterval > 0 ? (newInterval / 60000L) : newInterval));
            }
        }
    }

    /**
     * The schedule database was replaced by a new version: schedule the alarms again
     */
    public final void onVersionUpdated() {
        // The new database can hold different start times for the same favorites, so every alarm
        // is rebuilt.
        rescheduleAlarms();
    }

    /**
     * Cancel all existing alarms
     */
    public final void cancelAlarms() {

        FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
        // %1$d and %2$d are the object types 0 and 2; %3$s and %4$s are the comma-joined show and
        // speaker ids, e.g. ids 4 and 7 give "4, 7".
        String query = String.format(Locale.US,
                "SELECT ShowsExtended.object_type AS FavType, ShowsExtended._id AS FavId, ShowsExtended.object_id AS Id, ShowsExtended.object_title AS Title, ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart " +
                        "FROM ShowsExtended " +
                        "WHERE (ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))",
                0, 2, TextUtils.join(", ", favoritesManager.getShowIds()), TextUtils.join(", ", favoritesManager.getSpeakerIds()));

        // This is the same query scheduleAlarms runs, so the rows visited here are the ones that
        // could have received an alarm.
        Cursor cursor = QueryHelper.rawQuery(DatabaseHelper.getInstance(context).getDatabase(), query);
        PendingIntent pendingAlarm;

        // A null cursor means no alarm is cancelled.
        if (cursor != null) {

            int favType, favItemId;
            Date date, time;

            while (cursor.moveToNext()) {
                favType = AppUtils.getInt(cursor, "FavType");
                favItemId = AppUtils.getInt(cursor, "FavId");
                date = AppUtils.getDate(cursor, "DateStart");
                time = AppUtils.getTime(cursor, "TimeStart");

                // Mirrors the filter in scheduleAlarms: only rows with both a date and a time were
                // ever given an alarm.
                if (date != null && time != null) {
                    pendingAlarm = getAlertIntent(favType, favItemId);
                    if (pendingAlarm != null)
                        alarmManager.cancel(pendingAlarm);
                }
            }
            cursor.close();
        }
    }

    /**
     * Schedule all the required alarms
     */
    public final void scheduleAlarms() {

        // A snapshot of the lead time, so the whole pass uses one value.
        final long alertTime = interval;

        // A negative lead time schedules nothing; because rescheduleAlarms cancels first, choosing
        // it leaves no alerts at all.
        if (alertTime >= 0) {

            FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
            String query = String.format(Locale.US,
                    "SELECT ShowsExtended.object_type AS FavType, ShowsExtended._id AS FavId, ShowsExtended.object_id AS Id, ShowsExtended.object_title AS Title, ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart " +
                            "FROM ShowsExtended " +
                            "WHERE (ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))",
                    0,
                    2,
                    TextUtils.join(", ", favoritesManager.getShowIds()),
                    TextUtils.join(", ", favoritesManager.getSpeakerIds()));

            Cursor cursor = QueryHelper.rawQuery(DatabaseHelper.getInstance(context).getDatabase(), query);
            PendingIntent pendingAlarm;

            if (cursor != null) {

                int favType, favItemId;
                Date date, time;
                long timeToSchedule;

                while (cursor.moveToNext()) {
                    favType = AppUtils.getInt(cursor, "FavType");
                    favItemId = AppUtils.getInt(cursor, "FavId");
                    date = AppUtils.getDate(cursor, "DateStart");
                    time = AppUtils.getTime(cursor, "TimeStart");

                    if (date != null && time != null) {

                        // The trigger time is the start minus the lead time, e.g. a 14:00 start
                        // with a 900000 ms lead fires at 13:45.
                        timeToSchedule = DateTimeUtils.combine(date, time).getTime() - alertTime;
                        // Trigger times already in the past are skipped, so a missed reminder does
                        // not fire at once.
                        if (alertTime >= 0 && timeToSchedule >= System.currentTimeMillis()) {
                            pendingAlarm = getAlertIntent(favType, favItemId);
                            if (pendingAlarm != null)
                                alarmManager.set(AlarmManager.RTC_WAKEUP, timeToSchedule, pendingAlarm);
                        }
                    }
                }
                // The cursor is closed only after every row has been handled.
                cursor.close();
            }
        }
    }

    /**
     * Reschedule alarms
     */
    public final void rescheduleAlarms() {

        // Cancelling first drops alarms built for the old lead time before the new ones are set.
        cancelAlarms();
        scheduleAlarms();
    }

    /**
     * Format a time interval, already verbalized
     */
    public static String formatInterval(Context context, long interval) {

        // Values below one hour are shown in minutes, values from one hour up to one day in hours,
        // and values of one day or more in days. Each is rounded up: 5400000 ms (90 minutes) gives
        // ceil(1.5) = 2 hours, and 90000 ms gives 2 minutes.
        final String result;
        if (interval < 0)
            result = StringResources.getInstance(context).getText(51804);

        else {

            // calculate value in minutes
            int rawInterval = (int) Math.ceil(interval / 60000.0d);
            int msgId;

            if (interval >= 3600000L && interval < 86400000L) {
                // calculate value in hours (less than 1 day)
                msgId = 20008;
                rawInterval = (int) Math.ceil(interval / 3600000d);
            } else if (interval >= 86400000L) {
                // calculate value in days (more than 1 day)
                msgId = 20023;
                rawInterval = (int) Math.ceil(interval / 86400000d);
            } else {
                // calculate value in minutes (less than 1 hour)
                msgId = 20009;
                rawInterval = (int) Math.ceil(interval / 60000d);
            }

            // These arguments match the (int, int, Object...) overload, so rawInterval also acts
            // as the count that picks the text slot: 0 picks slot 0, 1 picks slot 1 and larger
            // counts pick slot 2, e.g. 2 hours uses slot 2.
            result = StringResources.getInstance(context).getFormattedText(msgId, rawInterval, new Object[] { rawInterval });
        }

        return result;
    }

    /**
     * Get the preformatted array of values
     *
     * @see #formatInterval(Context, long)
     */
    public static CharSequence[] getIntervalLabels(Context context) {

        // The labels keep the preset order, so a position picked from this array can be passed
        // straight to setInterval.
        final long[] values = RefreshIntervals.intervals;
        final CharSequence[] labels = new CharSequence[5];
        for (int i = 0; i < 5; i++) {
            labels[i] = formatInterval(context, values[i]);
        }

        return labels;
    }

    /**
     * Get a PendingIntent instance that will trigger the alarm
     */
    private PendingIntent getAlertIntent(int type, int id) {

        final Uri uri;

        // Types 0 to 2 point to show content and type 3 to promotions; any other type returns
        // null, and callers then skip the row.
        switch (type) {

            case 0:
            case 1:
            case 2:
                uri = ShowContent.CONTENT_URI;
                break;

            case 3:
                uri = PromotionContent.CONTENT_URI;
                break;

            default:
                return null;
        }

        final Intent i = new Intent(context, AlertReceiver.class);
        // The row's _id goes into the data URI; since every request code is 0, this URI is what
        // keeps one favorite's PendingIntent apart from another's.
        i.setData(ContentUris.withAppendedId(uri, id));

        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before a new one is
        // returned.
        return PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * {@link Refreshable} implementation
     */
    @Override
    public void refresh(Context context) {

        // reschedule any existing alarm
        rescheduleAlarms();
    }
}
