/*
 * Checks the venue list built from a seeded database. In title order every venue appears under the
 * upper-cased initial of its title. After the second sort option is chosen, only venues with
 * coordinates are kept, ordered by distance from a simulated fix, with that distance in each
 * subtitle, and a click opens the venue schedule. A second case turns location off and expects an
 * error message instead of a distance list. Both cases write the coordinates flag into
 * AppConfiguration before FeatureFlags is initialized, so the initialization can see it.
 */
package com.allevan.android.goevent.modules.base.schedule;

import static com.allevan.android.goevent.modules.base.schedule.ScheduleListsTest.loaded;
import static com.allevan.android.goevent.modules.base.schedule.ScheduleListsTest.open;
import static com.allevan.android.goevent.modules.base.schedule.ScheduleListsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenuesFragment;
import com.allevan.android.livewire.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class VenuesTest extends AppTestCase {

    @Test
    public void venuesByTitleThenByDistance() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Venue 3 has no coordinates, so it shows in the title list but drops out of the distance
        // list. Its lower-case title 'club' still sorts between 'Bar' and 'Main Stage', under a
        // capital C.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Venues (_id, title, subtitle, gps_latitude, gps_longitude) VALUES"
                + " (1, 'Main Stage', 'Park', 48.8566, 2.3522), (2, 'Arena', NULL, 45.76, 4.83), (3, 'club', NULL, NULL, NULL), (4, 'Bar', NULL, 48.865, 2.36)");
        // Only venue 1, Main Stage, gets a show; it is also the row clicked at the end.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Shows (_id, venue_id, object_type, object_id) VALUES (1, 1, 0, 10)");
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO AppConfiguration VALUES ('schedule_venue_with_coordinates', '1')");
        FeatureFlags.getInstance(app).initialize(app);
        // This fix is about 73 m from Main Stage: 0.0004° of latitude is about 44 m and 0.0008° of
        // longitude here about 59 m. It is about 1.0 km from Bar and several hundred km from
        // Arena, which gives the expected order and the three subtitle forms.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.857);
        here.setLongitude(2.353);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        Activity activity = open(VenuesFragment.class, new Bundle());
        ListView list = loaded(activity, 4);
        assertEquals(Arrays.asList("A|Arena", "B|Bar", "C|club", "M|Main Stage"), rows(list));

        activity.findViewById(R.id.filter_sort).performClick();
        // Item 1 of the sort dialog is the distance order; idling the main looper lets the reload
        // finish before the list is read again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        list = loaded(activity, 3);
        assertEquals(Arrays.asList("Main Stage", "Bar", "Arena"), rows(list));
        // Main Stage's subtitle 'Park' follows its distance; Bar and Arena have NULL subtitles, so
        // their subtitles hold only the distance.
        assertTrue(subtitle(list, 0).matches("L \\d+ m Park"));
        assertTrue(subtitle(list, 1).matches("L 1\\.\\d km"));
        assertEquals("L More than 50 km", subtitle(list, 2));

        // The first distance row is Main Stage, so the container must be started with the venue
        // schedule for venue 1.
        shadowOf(list).performItemClick(0);
        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(VenueScheduleFragment.class, schedule.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        Bundle args = schedule.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS);
        assertEquals(1, args.getInt("com.allevan.android.goevent.extra.VENUE_ID"));
        assertTrue(args.getBoolean("com.allevan.android.goevent.extra.HAS_DATA"));
    }

    @Test
    public void byDistanceWithoutALocationSaysSo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Venues (_id, title, gps_latitude, gps_longitude) VALUES (1, 'Arena', 45.76, 4.83)");
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO AppConfiguration VALUES ('schedule_venue_with_coordinates', '1')");
        FeatureFlags.getInstance(app).initialize(app);
        // With location off there is no fix, so the distance order cannot be computed and the
        // stateful view shows its error view.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);

        Activity activity = open(VenuesFragment.class, new Bundle());
        loaded(activity, 1);
        activity.findViewById(R.id.filter_sort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ((StatefulView) activity.findViewById(R.id.stateful_view)).getErrorView().getMessageView();
        assertTrue(message.isShown());
        assertEquals("Your location is not available.", message.getText().toString());
    }

    /**
     * Reads a child view by index, so the row must be among the laid-out children; trim drops
     * whitespace around the subtitle text.
     */
    private static String subtitle(ListView list, int row) {
        return ((ListCellView) list.getChildAt(row)).getSubtitleView().getText().toString().trim();
    }
}
