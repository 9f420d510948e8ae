/*
 * Tests the artist and event detail screens, opened through DetailIntentFactory and hosted in
 * GOOneFragmentActivity. The @Before method fills Tags, Artists, Events, Venues, Shows and
 * Performances so that each detail has tags and shows and links to the other. Public static
 * helpers read the shown texts of the content view in tree order, assert that an expected sequence
 * appears in that order, and climb from a text to its clickable view. Clicks are checked through
 * the intents the activity's shadow records, and star clicks through FavoritesManager.
 */
package com.allevan.android.goevent.modules.base.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.FavoritesManager;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetail;
import com.allevan.android.goevent.modules.base.schedule.events.EventDetailFragment;
import com.allevan.android.livewire.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** artist 5 plays in show 11 of event 7 and has its own show 12, both at venue 3 */
    @Before
    public void makeSchedule() {
        SQLiteDatabase db = DatabaseHelper.getInstance(app).getDatabase();
        // Tag 1 goes on artist 5 and tag 2 on event 7, stored as id strings in their tags columns;
        // the details show them as "# Rock" and "# Outdoor".
        db.execSQL("INSERT INTO Tags (_id, title) VALUES (1, 'Rock'), (2, 'Outdoor')");
        // The description holds the entity &amp;, which the detail shows decoded as "Ada & band".
        db.execSQL("INSERT INTO Artists (_id, title, subtitle, style, country, description, link1, tags) VALUES (5, 'Ada', 'Singer', 'Jazz', 'UK', 'Ada &amp; band', 'example.com/ada', '1')");
        db.execSQL("INSERT INTO Events (_id, title, subtitle, description, tags) VALUES (7, 'Opening night', 'The first night', 'It starts', '2')");
        db.execSQL("INSERT INTO Venues (_id, title) VALUES (3, 'Main stage')");
        // Show 11 (object_type 0) belongs to event 7; show 12 (object_type 2) belongs to artist 5
        // and has no end time, so its time shows as just "18:00".
        db.execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start, time_end, price, link_ticket) VALUES"
                + " (11, 0, 7, 3, '2030-06-12', '2030-06-12', '20:00:00', '21:00:00', '10 EUR', 'tickets.example.com/11'),"
                + " (12, 2, 5, 3, '2030-06-13', '2030-06-13', '18:00:00', NULL, '5 EUR', NULL)");
        // This row puts artist 5 into show 11, which is how the artist's detail lists Opening
        // night under "Plays in".
        db.execSQL("INSERT INTO Performances (show_id, artist_id) VALUES (11, 5)");
    }

    @Test
    public void artistDetailShowsItsPartsInSectionOrderAndOpensItsEvents() {
        // Type 2 with id 5 opens the artist detail for Ada.
        Activity activity = open(DetailIntentFactory.createDetailIntent(app, 2, 5));
        // Expected order: title, tags, the subtitle, style and country joined by " · ",
        // description, link, the performances, then the artist's own show with venue and price,
        // and Share last.
        assertInOrder(texts(content(activity)), "Ada", "# Rock", "Singer · Jazz · UK", "Ada & band", "example.com/ada",
                "Plays in", "Opening night", "20:00 - 21:00\nMain stage", "18:00", "Main stage", "5 EUR", "Share");

        // find climbs from the title to the clickable row, whose click opens event 7's detail.
        find(content(activity), "Opening night").performClick();
        assertDetail(shadowOf(activity).getNextStartedActivity(), EventDetailFragment.class, 7);
        find(content(activity), "Share").performClick();
        // Share starts a chooser rather than a send intent directly.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eventDetailShowsItsArtistsAndShowsWithTickets() {
        // artist 7's own show, with a guest: not a show of event 7
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Artists (_id, title) VALUES (6, 'Guest'), (7, 'Host')");
        // Show 13 has object_type 2 and object_id 7, the same number as event 7; Guest must still
        // not appear, so the detail matches shows by object type as well as id.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, date_start) VALUES (13, 2, 7, 3, '2030-06-14')");
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Performances (show_id, artist_id) VALUES (13, 6)");
        // Type 0 with id 7 opens event 7's detail.
        Activity activity = open(DetailIntentFactory.createDetailIntent(app, 0, 7));
        assertInOrder(texts(content(activity)), "Opening night", "# Outdoor", "The first night", "It starts",
                "Artists", "Ada", "20:00 - 21:00", "Main stage", "10 EUR", "Tickets", "Share");
        assertFalse(texts(content(activity)).contains("Guest"));

        // Tapping Ada's artist row opens ArtistDetail for id 5.
        find(content(activity), "Ada").performClick();
        assertDetail(shadowOf(activity).getNextStartedActivity(), ArtistDetail.class, 5);
        find(content(activity), "Tickets").performClick();
        assertEquals("http://tickets.example.com/11", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void starsOfTheDetailRowsToggleFavourites() {
        Activity activity = open(DetailIntentFactory.createDetailIntent(app, 0, 7));
        // The star of Ada's artist row inside the event detail.
        View artistStar = find(content(activity), "Ada").findViewById(R.id.favorite_star);

        // Each click toggles the favourite for type 2, id 5, so the second click removes what the
        // first added.
        artistStar.performClick();
        assertTrue(FavoritesManager.getInstance(app).isFavorite(2, 5));
        artistStar.performClick();
        assertFalse(FavoritesManager.getInstance(app).isFavorite(2, 5));
    }

    public static Activity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the fragment's views
        // exist when the test reads them.
        return Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
    }

    public static void assertDetail(Intent intent, Class<?> detail, int id) {
        // Detail intents target the generic fragment host, with the fragment class and the
        // GOEVENT_ID carried as extras.
        assertEquals(GOOneFragmentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(detail, intent.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertEquals(id, intent.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
    }

    private static View content(Activity activity) {
        // Detail content is looked up under android.R.id.custom.
        return activity.findViewById(android.R.id.custom);
    }

    /** the shown texts of a view tree, in order */
    public static List<String> texts(View view) {
        // A hidden view ends the walk for its whole subtree; a visible TextView's own text comes
        // before its children's, so the list follows on-screen tree order.
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** each text shows, after the one before it */
    public static void assertInOrder(List<String> texts, String... expected) {
        // from is the index just past the last match, so each expected text must appear after the
        // previous one while other texts may sit between them.
        int from = 0;
        for (String text : expected) {
            // indexOf on the sublist gives an offset from from, hence from += at + 1. Worked: for
            // ["A","x","B"] expecting "A","B", A is at 0 (from becomes 1), then B is at offset 1
            // (from becomes 3).
            int at = texts.subList(from, texts.size()).indexOf(text);
            assertTrue(text + " after " + from + " in " + texts, at >= 0);
            from += at + 1;
        }
    }

    /** the row (or button) that shows the text */
    public static View find(View view, String text) {
        List<View> found = new ArrayList<View>();
        // The raw cast lets a List<View> be passed where findViewsWithText takes an
        // ArrayList<View>; it holds because found is an ArrayList.
        view.findViewsWithText((ArrayList<View>) (List) found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is used; a text that is not shown throws IndexOutOfBoundsException here.
        View row = found.get(0);
        // Climbs until a view has a click listener or the parent is no longer a View, so clicking
        // the result reaches the row's handler rather than a bare label.
        while (!row.hasOnClickListeners() && row.getParent() instanceof View)
            row = (View) row.getParent();
        return row;
    }
}
