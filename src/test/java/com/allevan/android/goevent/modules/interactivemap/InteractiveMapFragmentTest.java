/*
 * Runs the interactive map fragment end to end in Robolectric with real drawing. The @Before step
 * writes map 3's JSON, one level-1 tile and four level-2 tiles to the map folder, adds event 7 to
 * the database and captures every AsyncTask into loads instead of running it. Each test opens the
 * fragment through host() and calls runLoads() when it wants the map load to finish. It then acts
 * through touch, tap, drag or simulated locations and checks views, rendered pixels, the markers
 * provider and started activities. Because loads are queued, a test sees the loading state until
 * it drains them.
 */
package com.allevan.android.goevent.modules.interactivemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.widget.CalloutView;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.gcframework.widget.TiledScrollView;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.MapDataManager;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.provider.MarkersContract;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The interactive map, opened as the code's links open it: the fragment with a MAP_ID hosted in
 * GOOneFragmentActivity. Map 3 is 256 px at its base level 2 (128 px tiles), blue, over
 * 48.00..48.01 N, 2.00..2.01 E; zone 1 (0,0 100x100) is event 7, zone 2 (150,150 100x100) is an
 * artist that does not exist.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InteractiveMapFragmentTest extends AppTestCase {

    /**
     * The geographic box spans 0.01° each way, and max_tiles_columns and rows of 2 match the four
     * tiles written for level 2. Zone 1 points at element 7, which deliverMap inserts; zone 2
     * points at element 99, which has no row.
     */
    private static final String MAP = "{\"width\":256,\"height\":256,\"background\":\"#0000FF\",\"pin_on_map\":1,"
            + "\"top_left_latitude\":48.01,\"top_left_longitude\":2.0,\"bottom_right_latitude\":48.0,\"bottom_right_longitude\":2.01,"
            + "\"level\":2,\"tile_size\":128,\"max_tiles_columns\":2,\"max_tiles_rows\":2,\"annotations\":["
            + "{\"_id\":1,\"x\":0,\"y\":0,\"width\":100,\"height\":100,\"element_id\":7,\"type\":0},"
            + "{\"_id\":2,\"x\":150,\"y\":150,\"width\":100,\"height\":100,\"element_id\":99,\"type\":2}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * AsyncTask bodies handed to the overridden executor; they only run when runLoads() drains
     * this list.
     */
    private final List<Runnable> loads = new ArrayList<Runnable>();

    @Before
    public void deliverMap() throws Exception {
        // From here every AsyncTask the fragment starts lands in loads instead of on a background
        // thread, so each test decides when the map is read.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        writeMapFile("map.json", MAP);
        // Level 1 gets a single red 128 px tile for the whole map and level 2 gets four green
        // tiles, so a pixel's colour tells which level is drawn.
        writeTile("1/0_0.png", Color.RED);
        for (String tile : new String[] { "0_0", "0_1", "1_0", "1_1" })
            writeTile("2/" + tile + ".png", Color.GREEN);
        // This row gives zone 1 a title to show in its callout.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Events (_id, title) VALUES (7, 'Opening parade')");
    }

    @Test
    public void loadsTheMissingMapThenDrawsItsTilesAtEachLevel() {
        InteractiveMapFragment map = open(3);
        StatefulView state = (StatefulView) map.getView().findViewById(R.id.stateful_view);
        // Before runLoads() the fragment has only queued its load, so the stateful view holds its
        // loading state (669) and the map root is hidden.
        assertEquals(669, state.getState());
        assertEquals(View.GONE, map.getView().findViewById(R.id.map_root).getVisibility());

        runLoads();
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.map_root).getVisibility());
        assertEquals(View.GONE, state.getVisibility());
        Bitmap screen = render(map.scrollView);
        // At the starting level 1 the map is the single 128 px tile: x 10 falls on the red tile,
        // and x 200 falls past it on the blue background from the JSON.
        assertEquals(Color.RED, screen.getPixel(10, 10));
        assertEquals(Color.BLUE, screen.getPixel(200, 10));

        // The zoom controls are the platform widget, whose buttons carry the android package's own
        // ids, hence the lookup by name.
        map.zoomControls.findViewById(app.getResources().getIdentifier("zoomIn", "id", "android")).performClick();
        screen = render(map.scrollView);
        // After one zoom step level 2 is drawn 256 px wide, so both x 10 and x 200 land on green
        // tiles.
        assertEquals(Color.GREEN, screen.getPixel(10, 10));
        assertEquals(Color.GREEN, screen.getPixel(200, 10));

        // After 3 s without interaction the zoom controls hide, and a touch on the map brings them
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, map.zoomControls.getVisibility());
        touch(map.scrollView, MotionEvent.ACTION_DOWN, 10, 200);
        assertEquals(View.VISIBLE, map.zoomControls.getVisibility());
    }

    @Test
    public void showsTheUserOnlyInsideTheMapBounds() {
        InteractiveMapFragment map = openLoaded(3);
        ImageView user = map.scrollView.getUserMarkerView();

        locate(48.0051, 2.0026);
        assertEquals(View.VISIBLE, user.getVisibility());
        TiledScrollView.LayoutParams lp = (TiledScrollView.LayoutParams) user.getLayoutParams();
        // The expected values match the level-1 scale of 128 px per 0.01°: (2.0026 − 2.00) / 0.01
        // × 128 = 33.28 and (48.01 − 48.0051) / 0.01 × 128 = 62.72, which truncate to 33 and 62.
        assertEquals(33, lp.x);
        assertEquals(62, lp.y);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // 47.5 N lies south of the map's lower edge at 48.00, so the marker is hidden even though
        // the longitude is inside.
        locate(47.5, 2.005);
        assertEquals(View.GONE, user.getVisibility());
    }

    @Test
    public void aTapOnAZoneShowsItsCalloutWhichOpensTheDetail() {
        InteractiveMapFragment map = openLoaded(3);

        // At level 1 the 256 px map is drawn at half size, so screen point (25, 25) is map point
        // (50, 50), inside zone 1.
        tap(map.scrollView, 25, 25);
        CalloutView callout = visibleCallout(map.scrollView);
        assertEquals("Opening parade", ((android.widget.TextView) callout.findViewById(R.id.callout_title)).getText().toString());
        callout.performClick();
        // The expected intent comes from the same factory for type 0 and id 7, and both sides are
        // compared by component, allowing either to be null.
        Intent detail = DetailIntentFactory.createDetailIntent(app, 0, 7);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(detail == null ? null : detail.getComponent(), started == null ? null : started.getComponent());

        // Screen point (60, 110) is map point (120, 220): right of zone 1 and left of zone 2, so
        // no callout appears.
        tap(map.scrollView, 60, 110);
        assertNull(visibleCallout(map.scrollView));

        // Screen point (100, 100) is map point (200, 200), inside zone 2, whose element 99 has no
        // row, so a toast is shown instead of a callout.
        tap(map.scrollView, 100, 100);
        assertTrue(ShadowToast.showedCustomToast("Nothing to show here", R.id.text));
    }

    @Test
    public void pinsAreAddedMovedEditedAndKeptForTheNextVisit() {
        ActivityController<GOOneFragmentActivity> visit = host(3);
        InteractiveMapFragment map = fragment(visit);
        runLoads();

        // The add button creates one pin on the map and one row in the markers provider.
        visit.get().findViewById(R.id.action_bar_add).performClick();
        ImageView pin = pins(map.scrollView).get(0);
        assertEquals(1, markerRows());

        drag(map.scrollView, pin, 100, 150, MotionEvent.ACTION_UP);
        TiledScrollView.LayoutParams lp = (TiledScrollView.LayoutParams) pin.getLayoutParams();
        // Released with ACTION_UP, the pin's layout params switch to mode 2.
        assertEquals(2, lp.mode);
        // a drag that a parent takes over leaves the pin placed in map units too
        drag(map.scrollView, pin, 60, 150, MotionEvent.ACTION_CANCEL);
        assertEquals(2, lp.mode);

        pin.performClick();
        visibleCallout(map.scrollView).performClick();
        // Clicking the pin's callout starts EditMarkerActivity for a result, carrying the pin's
        // current title.
        Intent edit = shadowOf(visit.get()).getNextStartedActivityForResult().intent;
        assertEquals(EditMarkerActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("My pin", edit.getStringExtra("com.allevan.android.goevent.extra.MARKER_TITLE"));
        // The result mimics a save from the editor and reuses the pin id the editor was given.
        Intent result = new Intent().putExtra("com.allevan.android.goevent.extra.MARKER_ID", edit.getLongExtra("com.allevan.android.goevent.extra.MARKER_ID", -1))
                .putExtra("com.allevan.android.goevent.extra.MARKER_TITLE", "Tent")
                .putExtra("com.allevan.android.goevent.extra.MARKER_DESCRIPTION", "Blue one");
        shadowOf(visit.get()).receiveResult(edit, Activity.RESULT_OK, result);
        // The first host is torn down, so the next open has to rebuild its pins from the markers
        // provider, position included.
        visit.pause().stop().destroy();

        InteractiveMapFragment next = openLoaded(3);
        assertEquals(1, next.scrollView.getMarkers().size());
        assertEquals("Tent", next.scrollView.getMarkers().get(0).title);
        assertEquals("Blue one", next.scrollView.getMarkers().get(0).subtitle);
        assertEquals(lp.x, next.scrollView.getMarkers().get(0).posX);
        // The x and y left by the last drag come back unchanged after the reopen.
        assertEquals(lp.y, next.scrollView.getMarkers().get(0).posY);
    }

    @Test
    public void aMarkerDroppedOnTheTopBandIsDeletedAndOneDroppedElsewhereStaysOnTheMap() {
        ActivityController<GOOneFragmentActivity> visit = host(3);
        InteractiveMapFragment map = fragment(visit);
        runLoads();
        View add = visit.get().findViewById(R.id.action_bar_add);

        // dropped far right and below: clamped to the map's 128 px at level 1
        add.performClick();
        // The drop at (300, 400) lies beyond the level-1 map, so both coordinates are clamped to
        // its 128 px edge.
        drag(map.scrollView, pins(map.scrollView).get(0), 300, 400, MotionEvent.ACTION_UP);
        assertEquals(128, map.scrollView.getMarkers().get(0).posX);
        assertEquals(128, map.scrollView.getMarkers().get(0).posY);
        // dropped on the band (50 dp + 30 dp from the top): the pin and its row are gone
        add.performClick();
        // y 40 falls inside the band at the top of the map view, so this second pin leaves the
        // view, the marker list and the provider.
        drag(map.scrollView, pins(map.scrollView).get(1), 100, 40, MotionEvent.ACTION_UP);
        assertEquals(1, map.scrollView.getMarkers().size());
        assertEquals(1, pins(map.scrollView).size());
        assertEquals(1, markerRows());
        // deleted from the editor
        add.performClick();
        // The new pin sits at index 1 because the pin dropped on the band was removed.
        long id = map.scrollView.getMarkers().get(1).markerId;
        // Result code -2 is the editor's delete result, and the fragment removes the marker with
        // this id.
        map.onActivityResult(1621, -2, new Intent().putExtra("com.allevan.android.goevent.extra.MARKER_ID", id));
        assertEquals(1, map.scrollView.getMarkers().size());
        // a second delete of that pin finds nothing to remove
        map.onActivityResult(1621, -2, new Intent().putExtra("com.allevan.android.goevent.extra.MARKER_ID", id));
        // Only the first pin's row remains after both deletes.
        assertEquals(1, markerRows());
        // cancelled in the editor: nothing changes
        map.onActivityResult(1621, Activity.RESULT_CANCELED, new Intent().putExtra("com.allevan.android.goevent.extra.MARKER_ID",
                map.scrollView.getMarkers().get(0).markerId));
        assertEquals("My pin", map.scrollView.getMarkers().get(0).title);
    }

    @Test
    public void aMapThatIsNotDeliveredOrCannotBeReadShowsItsState() throws Exception {
        // No files exist for map 4, because writeMapFile always writes under folder 3. The
        // fragment shows state 667 and queues no load.
        InteractiveMapFragment missing = open(4);
        assertEquals(667, ((StatefulView) missing.getView().findViewById(R.id.stateful_view)).getState());
        assertTrue(loads.isEmpty());

        // Truncated JSON replaces map 3's file, so the queued load fails to parse it and the state
        // view stays visible in state 668.
        writeMapFile("map.json", "{\"width\":");
        InteractiveMapFragment broken = open(3);
        runLoads();
        StatefulView state = (StatefulView) broken.getView().findViewById(R.id.stateful_view);
        assertEquals(668, state.getState());
        assertEquals(View.VISIBLE, state.getVisibility());
    }

    @Test
    public void mapsAreLoadedAgainAfterAnUpdateAndByTheFetchingNotification() {
        InteractiveMapFragment map = openLoaded(3);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The fetching notification exists after the first load and is kept here, so its content
        // intent can be replayed below.
        Notification fetching = shadowOf(notifications).getNotification(R.id.notification_show_map_fetching);

        // an update empties the map database: the open map shows its loading state and loads again
        MapDataManager.getInstance(app).initialize(app);
        // The idle lets the open fragment react to the reset before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(669, ((StatefulView) map.getView().findViewById(R.id.stateful_view)).getState());
        assertEquals(View.GONE, map.getView().findViewById(R.id.map_root).getVisibility());
        runLoads();
        assertEquals(View.VISIBLE, map.getView().findViewById(R.id.map_root).getVisibility());

        // A second reset marks the maps as needing a sync. Running MapSyncingService with the
        // notification's saved intent clears that flag and removes the notification.
        MapDataManager.getInstance(app).initialize(app);
        assertTrue(MapDataManager.getInstance(app).shouldSyncMaps());
        Intent job = shadowOf(fetching.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(MapSyncingService.class, job).create().handleIntent();
        assertFalse(MapDataManager.getInstance(app).shouldSyncMaps());
        assertNull(shadowOf(notifications).getNotification(R.id.notification_show_map_fetching));
    }

    // ===========================================================
    // Helpers
    // ===========================================================

    private ActivityController<GOOneFragmentActivity> host(int mapId) {
        // The target class and its arguments travel in the intent the way GCOneFragmentActivity
        // reads them, with MAP_ID inside the argument bundle.
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.MAP_ID", mapId);
        Intent intent = new Intent(app, GOOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_CLASS, InteractiveMapFragment.class)
                .putExtra(GCOneFragmentActivity.EXTRA_ARGS, args);
        // setup() brings the host to resumed, so the fragment has its view while its load still
        // waits in loads.
        return Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup();
    }

    private static InteractiveMapFragment fragment(ActivityController<GOOneFragmentActivity> controller) {
        return (InteractiveMapFragment) controller.get().getFragment();
    }

    private InteractiveMapFragment open(int mapId) {
        return fragment(host(mapId));
    }

    private InteractiveMapFragment openLoaded(int mapId) {
        InteractiveMapFragment map = open(mapId);
        runLoads();
        return map;
    }

    private void runLoads() {
        // Tasks are taken in queue order and the list is checked again each round, so a task that
        // queues another also runs. The main-looper idle then delivers their results to the UI.
        while (!loads.isEmpty())
            loads.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void writeMapFile(String name, String text) throws Exception {
        // Always under map 3's folder, whatever map the caller later opens.
        File file = new File(AppUtils.getMapPath(app), "3/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    private void writeTile(String name, int color) throws Exception {
        File file = new File(AppUtils.getMapPath(app), "3/" + name);
        file.getParentFile().mkdirs();
        // Tiles are solid 128 px PNGs, matching the tile_size in the map JSON.
        Bitmap tile = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        tile.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            tile.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap render(View view) {
        // Draws the view at its laid-out size; real pixel values come from the class's native
        // graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int markerRows() {
        // With no selection this counts every row in the markers provider, across all maps.
        Cursor cursor = app.getContentResolver().query(MarkersContract.CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static List<ImageView> pins(View scrollView) {
        List<ImageView> pins = new ArrayList<ImageView>();
        for (int i = 0; i < ((TiledScrollView) scrollView).getChildCount(); i++) {
            View child = ((TiledScrollView) scrollView).getChildAt(i);
            // Pins are the ImageView children whose drawable is a greendroid.a.a.a_2, returned in
            // child order.
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof greendroid.a.a.a_2)
                pins.add((ImageView) child);
        }
        return pins;
    }

    private static CalloutView visibleCallout(TiledScrollView scrollView) {
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            // Returns the first visible callout child, or null when none is shown.
            if (scrollView.getChildAt(i) instanceof CalloutView && scrollView.getChildAt(i).getVisibility() == View.VISIBLE)
                return (CalloutView) scrollView.getChildAt(i);
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Idling after each event runs the callbacks the touch made due on the main looper before
        // the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Advancing past the double-tap timeout lets a single tap be confirmed and keeps the next
        // tap from pairing with this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    /** Press the pin long enough to lift it, move it and release it (up or cancel) at (x, y) of the map view. */
    private static void drag(View scrollView, View pin, float x, float y, int release) {
        // Measuring and laying out first makes the pin's bounds reflect its current layout params,
        // so the press lands on its centre.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(scrollView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(scrollView.getHeight(), View.MeasureSpec.EXACTLY));
        scrollView.layout(scrollView.getLeft(), scrollView.getTop(), scrollView.getRight(), scrollView.getBottom());
        float pinX = (pin.getLeft() + pin.getRight()) / 2f;
        float pinY = (pin.getTop() + pin.getBottom()) / 2f;
        touch(scrollView, MotionEvent.ACTION_DOWN, pinX, pinY);
        // Holding past the long-press timeout lifts the pin. The first move at the same point
        // starts the drag before the pin goes to (x, y).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(scrollView, MotionEvent.ACTION_MOVE, pinX, pinY);
        touch(scrollView, MotionEvent.ACTION_MOVE, x, y);
        touch(scrollView, release, x, y);
    }
}
