/*
 * Seeds one venue on the map with past and upcoming shows and one venue without coordinates. The
 * tests then check the venue schedule list, which scrolls to the first upcoming show. They also
 * check the locate action, which appears only for a venue with coordinates, and that clicks on
 * rows and on the detail screen open the show's artist or event. The schedule is opened through
 * the one-fragment container with the same arguments the venue list passes.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import static com.allevan.android.goevent.modules.base.schedule.ScheduleDetailTest.assertDetail;
import static com.allevan.android.goevent.modules.base.schedule.ScheduleDetailTest.assertInOrder;
import static com.allevan.android.goevent.modules.base.schedule.ScheduleDetailTest.find;
import static com.allevan.android.goevent.modules.base.schedule.ScheduleDetailTest.open;
import static com.allevan.android.goevent.modules.base.schedule.ScheduleDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetail;
import com.allevan.android.goevent.modules.base.schedule.events.EventDetailFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapActivity;
import com.allevan.android.livewire.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

public class VenueScheduleTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** venue 3 (on the map) holds 8 shows of event 7 yesterday and 6 of artist 5 tomorrow; venue 4, off the map, one */
    @Before
    public void makeSchedule() {
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getDatabase();
        db.execSQL("INSERT INTO Venues (_id, title, subtitle, description, gps_latitude, gps_longitude) VALUES (3, 'Main stage', 'North gate', 'The big one', 48.1, 11.5), (4, 'Tent', NULL, NULL, NULL, NULL)");
        db.execSQL("INSERT INTO Events (_id, title) VALUES (7, 'Opening night')");
        db.execSQL("INSERT INTO Artists (_id, title) VALUES (5, 'Ada')");
        // Hours 10 to 17 give eight shows of event 7 (object_type 0) yesterday, and hours 18 to 23
        // give six shows of artist 5 (object_type 2) tomorrow. In start order, positions 0 to 7
        // are yesterday's shows and 8 to 13 tomorrow's.
        for (int hour = 10; hour < 24; hour++) {
            String day = hour < 18 ? day(-1) : day(1);
            // ref_date and date_start take the same day, and time_start is built as hour plus
            // ":00:00", e.g. "10:00:00".
            db.execSQL("INSERT INTO Shows (object_type, object_id, venue_id, ref_date, date_start, time_start) VALUES (?, ?, 3, ?, ?, ?)",
                    new Object[] { hour < 18 ? 0 : 2, hour < 18 ? 7 : 5, day, day, hour + ":00:00" });
        }
        // Venue 4's single show gives its schedule one row even though the venue has no
        // coordinates.
        db.execSQL("INSERT INTO Shows (object_type, object_id, venue_id, ref_date, date_start, time_start) VALUES (2, 5, 4, ?, ?, '18:00:00')", new Object[] { day(1), day(1) });
    }

    @Test
    public void venueScheduleShowsTheDaysFromTheNextShowAndOpensTheMapAndTheShows() throws Exception {
        Activity activity = schedule(3);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // All 14 shows of venue 3 are listed, but the list must settle with position 8, the first
        // of tomorrow's shows, at the top.
        waitFor(() -> list.getCount() == 14 && list.getFirstVisiblePosition() == 8);

        // The date is formatted the same way the screen formats it, so the expected heading
        // matches the screen exactly, and it must appear once, above the first artist show.
        String tomorrow = DateTimeUtils.format(app, DateFormatPattern.EEEdMMMM, QueryHelper.parseDate(day(1)));
        assertEquals(Arrays.asList(tomorrow, "Ada", "18:00, Main stage", "Ada", "19:00, Main stage"), texts(list).subList(0, 5));
        assertEquals(1, Collections.frequency(texts(list), tomorrow));
        // Venue 3 has coordinates, so the locate action is present and starts the map.
        activity.findViewById(R.id.action_bar_locate).performClick();
        assertEquals(GoogleMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Position 8 is the first artist show, so the detail of artist 5 opens.
        list.performItemClick(list.getChildAt(0), 8, list.getItemIdAtPosition(8));
        assertDetail(shadowOf(activity).getNextStartedActivity(), ArtistDetail.class, 5);
        // the Enter key on the row above, with the id kept from its selection
        list.performItemClick(null, 7, 7);
        // Position 7 is the last of yesterday's event shows, so the detail of event 7 opens.
        assertDetail(shadowOf(activity).getNextStartedActivity(), EventDetailFragment.class, 7);
    }

    @Test
    public void aVenueOffTheMapHasNoLocateButton() throws Exception {
        Activity activity = schedule(4);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 1);
        // Venue 4 has NULL coordinates, so the locate action must be gone, not merely disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.action_bar_locate).getVisibility());
    }

    @Test
    public void venueDetailShowsItsShowsAndOpensTheMapAndTheShows() {
        // Opens the detail of venue 3 through the detail intent factory; the expected texts run
        // from its title, subtitle and description through its shows to the share action.
        Activity activity = open(DetailIntentFactory.createDetailIntent(app, 4, 3));
        View content = activity.findViewById(android.R.id.custom);
        assertInOrder(texts(content), "Main stage", "North gate", "The big one", "Show on the map", "Shows",
                "Opening night", "Ada", "Ada", "Share");

        find(content, "Show on the map").performClick();
        assertEquals(GoogleMapActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tapping a show in the detail opens the same event detail a schedule row opens.
        find(content, "Opening night").performClick();
        assertDetail(shadowOf(activity).getNextStartedActivity(), EventDetailFragment.class, 7);
    }

    /** the venue schedule, opened as the venue list and internal://venue links open it */
    private static Activity schedule(int venueId) {
        // The venue id plus HAS_DATA true are the arguments VenuesTest expects the venue list to
        // send.
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.VENUE_ID", venueId);
        args.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", true);
        return open(new Intent(RuntimeEnvironment.getApplication(), GOOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_CLASS, VenueScheduleFragment.class)
                .putExtra(GCOneFragmentActivity.EXTRA_ARGS, args));
    }

    private static String day(int days) {
        // Today's local date moved by the given number of days, e.g. -1 for yesterday. The US
        // locale keeps the digits in the form QueryHelper.parseDate reads back.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time.getTime());
    }

    /** lets the loader finish */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper to deliver finished loads, then sleeps 10 ms so
        // background work can progress. After 500 rounds, about five seconds, the final assertion
        // fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
