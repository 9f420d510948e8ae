/*
 * Tests the reminder flow by writing rows into the schedule database and the user database, then
 * running the app's initializers, changing the interval, toggling favourites or calling
 * AlertReceiver directly. Alarms are read back from the shadow AlarmManager as
 * "showId@hoursFromNow" strings, so each assertion names which shows ring and how long before
 * their start. Notifications are read from the shadow NotificationManager after the main looper is
 * idled.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.provider.GoUserDataHelper;
import com.allevan.android.goevent.goframework.receiver.AlertReceiver;
import com.allevan.android.goevent.root.GoeventApplication;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The reminders: alarms for the favourites, and the notification when one fires. */
public class AppInitializerTest extends AppTestCase {

    /**
     * One hour in milliseconds, the unit in which show starts and alarm offsets are compared.
     */
    private static final long HOUR = 3600000L;

    private final GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * now is cut to whole seconds because show times are stored as HH:mm:ss. With a leftover 500
     * ms, a show at now + 5 h would be stored 0.5 s early, its alarm would fall at now + 1 h - 0.5
     * s, and the hour division in scheduled() would give 0 instead of 1.
     */
    private final long now = System.currentTimeMillis() / 1000 * 1000;

    /** A schedule of favourite event 1 and artist 2, and event 3 that is not a favourite */
    private void makeSchedule() {
        SQLiteDatabase schedule = DatabaseHelper.getInstance(app).getDatabase();
        schedule.execSQL("INSERT INTO Events (_id, title) VALUES (1, 'Opening'), (3, 'Closing')");
        schedule.execSQL("INSERT INTO Artists (_id, title) VALUES (2, 'The Band')");
        show(10, 0, 1, now + 30 * HOUR);
        show(11, 2, 2, now + 5 * HOUR);
        show(12, 0, 1, now + HOUR);
        show(13, 0, 3, now + 24 * HOUR);
        SQLiteDatabase user = new GoUserDataHelper(app).getWritableDatabase();
        // Event 1 (type 0) and artist 2 (type 2) are marked added, while event 3 has added = 0, so
        // show 13 gets no alarm.
        user.execSQL("INSERT INTO FavoriteActions (object_id, type, added) VALUES (1, 0, 1), (2, 2, 1), (3, 0, 0)");
    }

    /**
     * Stores a show's start as separate date and time strings in the default time zone, formatted
     * with the US locale so the digits stay ASCII.
     */
    private void show(int id, int type, int objectId, long start) {
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Shows (_id, object_type, object_id, date_start, time_start) VALUES (?, ?, ?, ?, ?)",
                new Object[] { id, type, objectId, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start), new SimpleDateFormat("HH:mm:ss", Locale.US).format(start) });
    }

    /**
     * Lists each scheduled alarm as the last path segment of its intent's data URI, which is the
     * show id, plus the whole hours from now to its trigger. Sorting makes the order of scheduling
     * irrelevant. Example: show 11 at now + 5 h with the 4-hour default rings at now + 1 h and
     * reads "11@1".
     */
    private List<String> scheduled() {
        List<String> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            result.add(shadowOf(alarm.operation).getSavedIntent().getData().getLastPathSegment() + "@" + (alarm.getTriggerAtMs() - now) / HOUR);
        result.sort(null);
        return result;
    }

    @Test
    public void favouritesGetOneAlarmEachAtStartMinusTheOffset() {
        makeSchedule();
        app.runInitializers();
        // the default offset is 4 hours: show 12 (in 1 hour) would ring in the past
        assertEquals(List.of("10@26", "11@1"), scheduled());
    }

    @Test
    public void changingTheOffsetReschedules() {
        makeSchedule();
        AppInitializer initializer = AppInitializer.getInstance(app);
        // The interval index used below is a position in these five labels.
        assertArrayEquals(new CharSequence[] { "Never", "4 hours", "8 hours", "1 day", "5 days" }, AppInitializer.getIntervalLabels(app));

        // Index 3 is "1 day": show 10 at now + 30 h then rings at now + 6 h, while shows 11 and 12
        // would ring in the past and get no alarm.
        initializer.setInterval(3);
        assertEquals(3, initializer.indexOfInterval());
        assertEquals("1 day", AppInitializer.formatInterval(app, initializer.getInterval()));
        assertEquals(List.of("10@6"), scheduled());

        // Index 5 lies past the five labels and is not taken, so the index stays at 3.
        initializer.setInterval(5);
        assertEquals(3, initializer.indexOfInterval());

        // Index 0 is "Never", and setting it removes every alarm already scheduled.
        initializer.setInterval(0);
        assertEquals(List.of(), scheduled());
    }

    @Test
    public void aFiringAlarmPostsTheReminderThatOpensTheDetail() throws Exception {
        makeSchedule();
        app.runInitializers();
        // Sends one scheduled alarm's PendingIntent as the system would, then idles the main
        // looper so the work it posts runs.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The text counts from the time the alarm is handled to the show's start, 5 hours, not the
        // 4-hour offset.
        assertEquals("The Band starts in 5 hours", shadowOf(notification).getContentText());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(GOMainMobileActivity.class.getName(), tap.getComponent().getClassName());
        // The tap opens GOMainMobileActivity, and the detail intent rides along as an extra whose
        // label is the detail path for artist 2.
        Intent detail = tap.getParcelableExtra(GOMainMobileActivity.EXTRA_INTENT);
        assertEquals("/schedule/detail/artist/2", detail.getStringExtra("com.allevan.android.goevent.extra.LABEL"));
    }

    @Test
    public void starsSetTheirRemindersAndUnstarringDropsOne() throws Exception {
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Artists (_id, title) VALUES (2, 'The Band'), (4, 'Kiko')");
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Events (_id, title) VALUES (1, 'Opening')");
        show(10, 0, 1, now + 30 * HOUR);
        show(11, 2, 2, now + 5 * HOUR);
        show(14, 2, 4, now + 6 * HOUR);
        FavoritesManager favorites = FavoritesManager.getInstance(app);
        // toggle takes the object type first, then the id. Each star schedules its show's alarm at
        // once, without runInitializers.
        favorites.toggle(2, 2);
        favorites.toggle(2, 4);
        favorites.toggle(0, 1);
        assertEquals(List.of("10@26", "11@1", "14@2"), scheduled());

        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The Band starts in 5 hours", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        // Toggling artist 4 a second time unstars it and removes only show 14's alarm.
        favorites.toggle(2, 4);
        assertEquals(List.of("10@26", "11@1"), scheduled());
    }

    @Test
    public void aMissingRowOrAStartedShowPostsNothing() {
        makeSchedule();
        // Show 14 started an hour ago and id 99 has no row; the receiver is called directly with
        // both show URIs, and neither may post a notification.
        show(14, 0, 1, now - HOUR);
        for (String id : new String[] { "99", "14" })
            new AlertReceiver().onReceive(app, new Intent(app, AlertReceiver.class).setData(Uri.parse("content://com.allevan.android.livewire.schedule/shows/" + id)));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
