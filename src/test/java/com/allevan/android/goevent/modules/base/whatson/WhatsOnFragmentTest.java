/*
 * Exercises the what's-on screen against shows written straight into the database. It lists this
 * week's shows by start time and opens a row's detail. It also reloads when shown again, on a
 * location event, every minute after one, and when GPS comes back. With nothing this week, it
 * tells either that the event is over or when the next show is. The fragment is reached either
 * through the one-fragment container or as the launcher's home content. The tests wait on the
 * loader with a polling helper, and one feeds a hand-made cursor to onLoadFinished to check the
 * next-show wording without a database load.
 */
package com.allevan.android.goevent.modules.base.whatson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetail;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.allevan.android.livewire.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WhatsOnFragmentTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheShowsOfTheWeekByStartAndOpensTheirDetail() throws Exception {
        // The shows one and two hours away fall in this week and are ordered by start, so the
        // artist added second comes first; the one 30 days away is left out.
        addShow(1, 0, "Late event", in(Calendar.HOUR_OF_DAY, 2));
        addShow(2, 2, "Early artist", in(Calendar.HOUR_OF_DAY, 1));
        addShow(3, 0, "Next month", in(Calendar.DAY_OF_MONTH, 30));
        WhatsOnFragment whatsOn = show();
        ListView list = (ListView) whatsOn.getView().findViewById(R.id.list);
        waitFor(() -> list.getCount() > 0);

        assertEquals(2, list.getCount());
        assertEquals("Early artist", ((ShowItem) list.getItemAtPosition(0)).title);
        assertEquals("Late event", ((ShowItem) list.getItemAtPosition(1)).title);
        // Row 0 is the artist show with id 2, so the detail opens as ArtistDetail with that id.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(whatsOn.getActivity()).getNextStartedActivity();
        assertEquals(ArtistDetail.class, detail.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertEquals(2, detail.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));

        // the screen's next view lists them too
        whatsOn.getFragmentManager().beginTransaction().detach(whatsOn).commitNow();
        whatsOn.getFragmentManager().beginTransaction().attach(whatsOn).commitNow();
        // Detaching and attaching rebuilds the fragment's view, so the list is looked up again and
        // onShown is called to fill it.
        whatsOn.onShown();
        ListView again = (ListView) whatsOn.getView().findViewById(R.id.list);
        waitFor(() -> again.getCount() == 2);
    }

    @Test
    public void theLauncherHomeIsWhatsOn() throws Exception {
        addShow(1, 2, "Tonight", in(Calendar.HOUR_OF_DAY, 1));
        // The launcher puts WhatsOnFragment in main_content; here no onShown call is made, yet its
        // list must fill.
        Activity launcher = Robolectric.buildActivity(GOMainMobileActivity.class).setup().get();
        WhatsOnFragment whatsOn = (WhatsOnFragment) launcher.getFragmentManager().findFragmentById(R.id.main_content);
        ListView list = (ListView) whatsOn.getView().findViewById(R.id.list);
        waitFor(() -> list.getCount() > 0);
        assertEquals("Tonight", ((ShowItem) list.getItemAtPosition(0)).title);
        assertEquals("Playing now and soon", text(whatsOn, R.id.text_who_is_playing));
    }

    @Test
    public void afterALocationEventTheHomeReloadsEveryMinuteUntilItCloses() throws Exception {
        // The database starts without shows, so the fragment first shows the event-is-over view.
        ActivityController<GOMainMobileActivity> launcher = Robolectric.buildActivity(GOMainMobileActivity.class).setup();
        WhatsOnFragment whatsOn = (WhatsOnFragment) launcher.get().getFragmentManager().findFragmentById(R.id.main_content);
        View over = whatsOn.getView().findViewById(R.id.event_is_over);
        waitFor(() -> over.getVisibility() == View.VISIBLE);
        // Hiding that view by hand means its return proves the location event caused a reload.
        over.setVisibility(View.GONE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        waitFor(() -> over.getVisibility() == View.VISIBLE);

        // The show is added after that reload, so only the reload one idled minute later can list
        // it.
        addShow(1, 2, "Added", in(Calendar.HOUR_OF_DAY, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        ListView list = (ListView) whatsOn.getView().findViewById(R.id.list);
        waitFor(() -> list.getCount() > 0);
        assertEquals("Added", ((ShowItem) list.getItemAtPosition(0)).title);
        // After the activity is destroyed, another location event and two idle minutes must pass
        // without an error.
        launcher.destroy();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    }

    @Test
    public void turningTheGpsOffAndOnAgainReloadsTheHome() throws Exception {
        Activity launcher = Robolectric.buildActivity(GOMainMobileActivity.class).setup().get();
        WhatsOnFragment whatsOn = (WhatsOnFragment) launcher.getFragmentManager().findFragmentById(R.id.main_content);
        View over = whatsOn.getView().findViewById(R.id.event_is_over);
        waitFor(() -> over.getVisibility() == View.VISIBLE);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The show is added while GPS is off, so only a reload after switching GPS back on can
        // list it; six idle seconds give that reload time to run.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        addShow(1, 2, "Back on", in(Calendar.HOUR_OF_DAY, 1));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ListView list = (ListView) whatsOn.getView().findViewById(R.id.list);
        waitFor(() -> list.getCount() > 0);
        assertEquals("Back on", ((ShowItem) list.getItemAtPosition(0)).title);
    }

    @Test
    public void withoutShowsThisWeekTellsTheNextShowOrThatTheEventIsOver() throws Exception {
        WhatsOnFragment whatsOn = show();
        View over = whatsOn.getView().findViewById(R.id.event_is_over);
        waitFor(() -> over.getVisibility() == View.VISIBLE);
        // With no shows at all, the fragment reports that the event is over.
        assertEquals("The event is over", ((TextView) over).getText().toString());

        // Ten days away is outside this week, so the list stays empty and the next-show text gives
        // the show's date; in() puts the show at 23:30.
        Calendar later = in(Calendar.DAY_OF_MONTH, 10);
        addShow(1, 0, "Closing", later);
        whatsOn.onShown();
        View empty = whatsOn.getView().findViewById(R.id.layout_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("The next show is", text(whatsOn, R.id.text_next_show_is));
        // The date part uses the "MMM d" pattern in the US locale, so the expected text is "on",
        // the short month and day, then "at 23:30".
        assertEquals("on " + new SimpleDateFormat("MMM d", Locale.US).format(later.getTime()) + " at 23:30", text(whatsOn, R.id.text_next_show_time));
    }

    @Test
    public void theNextShowIsTodayTomorrowOrOnItsDay() throws Exception {
        WhatsOnFragment whatsOn = show();
        // Each case pairs a date with the expected wording: today and tomorrow by name, any other
        // day as "on" plus month and day.
        String[][] cases = {
                { day(in(Calendar.DAY_OF_MONTH, 0)), "today at 23:30" },
                { day(in(Calendar.DAY_OF_MONTH, 1)), "tomorrow at 23:30" },
                { "2031-02-03", "on Feb 3 at 23:30" },
        };
        for (String[] nextShow : cases) {
            // The cursor is built by hand with the next show's date-time and time columns, so no
            // database load is involved.
            MatrixCursor cursor = new MatrixCursor(new String[] { "ShowDateTimeStart", "ShowTimeStart" });
            cursor.addRow(new Object[] { nextShow[0] + " 23:30:00", "23:30:00" });
            Loader<Object> loader = new Loader<Object>(app);
            // registerListener gives the loader id 269 with no listener; onLoadFinished is then
            // called directly with it.
            loader.registerListener(269, null);
            whatsOn.onLoadFinished(loader, cursor);
            // The case's date is the failure message, so a failing case names itself.
            assertEquals(nextShow[0], nextShow[1], text(whatsOn, R.id.text_next_show_time));
        }
    }

    /** the what's on screen, as its container shows it */
    private WhatsOnFragment show() {
        // Opens the fragment through the one-fragment container, with an empty argument bundle.
        Intent intent = new Intent(app, GOOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_CLASS, WhatsOnFragment.class)
                .putExtra(GCOneFragmentActivity.EXTRA_ARGS, new Bundle());
        Activity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        WhatsOnFragment whatsOn = (WhatsOnFragment) ((GOOneFragmentActivity) activity).getFragment();
        // onShown is called before returning; the other tests call it again after adding shows, to
        // make the fragment load anew.
        whatsOn.onShown();
        return whatsOn;
    }

    private void addShow(int id, int type, String title, Calendar start) {
        // Type 0 writes an event and any other type an artist. The id is reused as that row's id,
        // the show id and the object id, so each call in a test needs a fresh id.
        DatabaseHelper.getInstance(app).getDatabase().execSQL(type == 0
                ? "INSERT INTO Events (_id, title) VALUES (?, ?)" : "INSERT INTO Artists (_id, title) VALUES (?, ?)", new Object[] { id, title });
        // INSERT OR IGNORE keeps a second call from failing on the existing venue 1.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT OR IGNORE INTO Venues (_id, title) VALUES (1, 'Main stage')");
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Shows (_id, object_type, object_id, venue_id, ref_date, date_start, time_start) VALUES (?, ?, ?, 1, ?, ?, ?)",
                new Object[] { id, type, id, day(start), day(start), new SimpleDateFormat("HH:mm:ss", Locale.US).format(start.getTime()) });
    }

    /** now moved by an amount; a day away, at 23:30 */
    private static Calendar in(int field, int amount) {
        // For DAY_OF_MONTH the time becomes 23:30 with seconds unchanged, e.g. in(DAY_OF_MONTH, 1)
        // is tomorrow at 23:30. Other fields just shift the current time, e.g. in(HOUR_OF_DAY, 2)
        // is two hours from now.
        Calendar time = Calendar.getInstance();
        time.add(field, amount);
        if (field == Calendar.DAY_OF_MONTH) {
            time.set(Calendar.HOUR_OF_DAY, 23);
            time.set(Calendar.MINUTE, 30);
        }
        return time;
    }

    private static String day(Calendar time) {
        // Only the date part, the form written to ref_date and date_start.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time.getTime());
    }

    private static String text(WhatsOnFragment whatsOn, int id) {
        return ((TextView) whatsOn.getView().findViewById(id)).getText().toString();
    }

    /** lets the loaders and tasks finish */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Idles the main looper and sleeps 10 ms per round, for up to 500 rounds, then fails if
        // the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
