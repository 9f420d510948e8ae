/*
 * Starts the venue map by intent, either for the venues of a tag or for one venue, over three
 * seeded venues. The tests check that only venues with coordinates get pins, and that a callout
 * opens the venue schedule only for a venue with a show. For a single venue, they check that the
 * route action needs a known position before it builds a directions URL, and that the list action
 * opens the venue list. Pins and texts are found by walking the view tree with the recursive find
 * helpers.
 */
package com.allevan.android.goevent.modules.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenuesFragment;
import com.allevan.android.livewire.R;
import com.cyrilmottier.polaris.MapCalloutView;
import com.cyrilmottier.polaris.PolarisMapView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The venue map, started by intent as the maps list, the links and the venue screens start it.
 * Venue 1 (tag 5) has a show, venue 2 (tag 6) none, venue 3 has no coordinates.
 */
public class GoogleMapActivityTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void venues() {
        // Tag 5 matches venues 1 and 3, but venue 3 has no coordinates, so the tagged map has one
        // pin; without a tag, venues 1 and 2 give two.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Venues (_id, title, subtitle, gps_latitude, gps_longitude, tags) VALUES "
                + "(1, 'Main stage', 'North field', 48.1, 2.1, '5'), (2, 'Tent', 'South field', 48.2, 2.2, '6'), (3, 'Bar', NULL, NULL, NULL, '5')");
        // Only venue 1 has a show, so its callout is clickable and Tent's callout is not.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id) VALUES (1, 0, 1, 1)");
    }

    @Test
    public void showsTheVenuesOfATagAndAPinOpensTheVenueSchedule() {
        Activity map = open(new Intent(app, GoogleMapActivity.class)
                .putExtra("com.allevan.android.goevent.extra.VENUES_TAG_ID", 5)
                .putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true));
        PolarisMapView mapView = find(map.getWindow().getDecorView(), PolarisMapView.class);
        // Every ImageView under the map view is counted as a pin.
        List<ImageView> pins = find(mapView, ImageView.class, new ArrayList<ImageView>());
        assertEquals(1, pins.size());

        pins.get(0).performClick();
        MapCalloutView callout = find(mapView, MapCalloutView.class);
        assertEquals(View.VISIBLE, callout.getVisibility());
        assertTrue(texts(callout).contains("Main stage"));
        assertTrue(callout.isClickable());
        callout.performClick();
        // The schedule start is read from the application's shadow.
        Intent schedule = shadowOf(app).getNextStartedActivity();
        assertEquals(VenueScheduleFragment.class, schedule.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        Bundle args = schedule.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS);
        assertEquals(1, args.getInt("com.allevan.android.goevent.extra.VENUE_ID"));

        // without a tag: every venue with coordinates; one without shows has no link
        Activity all = open(new Intent(app, GoogleMapActivity.class));
        mapView = find(all.getWindow().getDecorView(), PolarisMapView.class);
        pins = find(mapView, ImageView.class, new ArrayList<ImageView>());
        assertEquals(2, pins.size());
        pins.get(1).performClick();
        assertTrue(texts(mapView).contains("Tent"));
        assertFalse(find(mapView, MapCalloutView.class).isClickable());
    }

    @Test
    public void oneVenueWithItsRouteAndListButtons() {
        Intent intent = GoogleMapActivity.createGoogleMapIntentForAVenue(app, 1, "Main stage", "North field", 48.1, 2.1)
                .putExtra("com.allevan.android.goevent.extra.EXTRA_ACTIVE_VENUE_LIST_BUTTON", true);
        Activity map = open(intent);
        assertEquals("Main stage", map.getTitle().toString());
        // A single-venue intent shows just that venue's pin and uses the venue title as the
        // activity title.
        assertEquals(1, find(find(map.getWindow().getDecorView(), PolarisMapView.class), ImageView.class, new ArrayList<ImageView>()).size());

        // no position yet
        map.findViewById(R.id.action_bar_itinerary).performClick();
        assertTrue(ShadowToast.showedCustomToast("Your position is unknown", R.id.text));

        // The fix carries both a wall-clock time and an elapsed-realtime stamp; idling delivers it
        // before the route action is pressed again.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.5);
        here.setLongitude(2.5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.action_bar_itinerary).performClick();
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The start address is the fix and the destination is the venue, each with six decimals,
        // e.g. 48.5 as 48.500000; the URL is the failure message.
        assertTrue(route.getDataString(), route.getDataString().startsWith("http://maps.google.com/maps?f=d&source=s_d&saddr=48.500000,2.500000&daddr=48.100000,2.100000&hl=en&"));

        // The list action is enabled by EXTRA_ACTIVE_VENUE_LIST_BUTTON and must open the venue
        // list.
        map.findViewById(R.id.action_bar_list).performClick();
        assertEquals(VenuesFragment.class, shadowOf(app).getNextStartedActivity().getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
    }

    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(GoogleMapActivity.class, intent).setup().get();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Returns the first match in pre-order; with no match, get(0) throws
        // IndexOutOfBoundsException.
        return find(view, type, new ArrayList<T>()).get(0);
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // Checks a view before its children and appends matches to the given list, which it also
        // returns, so one list gathers the whole subtree.
        if (type.isInstance(view))
            found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    private static String texts(View view) {
        // Joins only the TextViews that are shown, each followed by '|', e.g. "Main stage|North
        // field|", so contains() can match a title.
        StringBuilder texts = new StringBuilder();
        for (TextView text : find(view, TextView.class, new ArrayList<TextView>()))
            if (text.isShown())
                texts.append(text.getText()).append('|');
        return texts.toString();
    }
}
