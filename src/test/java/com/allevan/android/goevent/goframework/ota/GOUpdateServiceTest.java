/*
 * Runs the over-the-air update against a local ContentServer that serves a temporary folder on the
 * port of ServerUrls.ROOT_URL. Each test writes version.txt, schedule.zip and data_N.zip into that
 * folder, starts a sync through SyncManager, and runs the GOUpdateService intent it started by
 * hand. It then checks the stored versions, the database file swap, the texts and the images. The
 * bundled state is version 12, so a served 13 or 14 counts as newer, and the failing runs leave 12
 * in place.
 */
package com.allevan.android.goevent.goframework.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.manager.SyncManager;
import com.allevan.android.goevent.goframework.util.ServerUrls;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.root.GoeventApplication;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class GOUpdateServiceTest extends AppTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test, on the port the service's requests go to, serves only that
        // test's folder.
        server = ContentServer.start(folder.getRoot().toPath(), URI.create(ServerUrls.ROOT_URL).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewerServerVersionInstallsTheScheduleAndTheImages() throws Exception {
        // Both data_13 and data_14 are served, and the assertions below expect the logo of one and
        // the badge of the other, so both archives above the bundled version 12 are applied.
        serve("version.txt", "14".getBytes(StandardCharsets.UTF_8));
        serve("schedule.zip", zip("schedule_0.sqlite", schedule("INSERT INTO Texts VALUES (777, 0, 'From the server')")));
        serve("data_13.zip", zip("Design/logo.png", png(1), "Design/logo@2x.png", png(2)));
        serve("data_14.zip", zip("Design/badge.png", png(3)));
        List<Integer> otaTypes = new ArrayList<>();
        // Records the OTA type of each local broadcast. The first run must send 0 and then 1, and
        // the second run must send none.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otaTypes.add(intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1));
            }
        }, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
        // A bitmap put in the image cache beforehand must be gone after the update.
        AppUtils.getImageCache(app).put("cached", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

        runUpdate(false);
        assertEquals(14, GOUpdateService.getDatabaseVersion(app));
        // The new database file is named by version, goevent_0_14, and the old goevent_0_12 file
        // is deleted.
        assertTrue(app.getDatabasePath("goevent_0_14.db").exists());
        assertFalse(app.getDatabasePath("goevent_0_12.db").exists());
        assertEquals(14, DatabaseHelper.getInstance(app).getDatabase().getVersion());
        assertEquals("From the server", StringResources.getInstance(app).getText(777));
        assertEquals(Arrays.asList(0, 1), otaTypes);
        assertEquals(14, GOUpdateService.getImageVersion(app));
        assertEquals(2, ImageLoader.getInstance(app).getBitmap("logo").getWidth());
        assertEquals(3, ImageLoader.getInstance(app).getBitmap("badge").getWidth());
        assertFalse(new File(AppUtils.getDesignPath(app), "logo@2x.png").exists());
        assertNull(AppUtils.getImageCache(app).get("cached"));

        // an equal version fetches nothing
        serve("schedule.zip", zip("schedule_0.sqlite", schedule("INSERT INTO Texts VALUES (777, 0, 'Not fetched')")));
        // A forced sync is needed because the first run was just marked synced, and a plain sync
        // within 30 minutes would start nothing.
        runUpdate(true);
        assertEquals("From the server", StringResources.getInstance(app).getText(777));
        assertEquals(2, otaTypes.size());
    }

    @Test
    public void aScheduleZipWithoutItsDatabaseOrWithoutAppConfigurationFailsTheRun() throws Exception {
        serve("version.txt", "13".getBytes(StandardCharsets.UTF_8));
        serve("data_13.zip", zip("Design/logo.png", png(1)));
        // The schedule archive lacks schedule_0.sqlite, so this run fails.
        serve("schedule.zip", zip("notes.txt", new byte[1]));
        runUpdate(false);
        assertEquals(12, GOUpdateService.getDatabaseVersion(app));
        assertEquals(12, GOUpdateService.getImageVersion(app)); // the run stopped before the images
        assertFalse(updateStarted(false)); // SyncManager recorded the failure: no new sync before the retry delay

        // The second case ships the database but with its AppConfiguration table dropped; the
        // forced sync skips the retry delay.
        serve("schedule.zip", zip("schedule_0.sqlite", schedule("DROP TABLE AppConfiguration")));
        runUpdate(true);
        assertEquals(12, GOUpdateService.getDatabaseVersion(app));
        assertFalse(app.getDatabasePath("goevent_0_13.db").exists());
        // Text 1 still reads the bundled value, so the old database stays in use.
        assertEquals("Livewire", StringResources.getInstance(app).getText(1));
        assertFalse(updateStarted(false));
    }

    @Test
    public void anImageArchiveCutOffIsFetchedAgainOnTheNextSync() throws Exception {
        serve("version.txt", "13".getBytes(StandardCharsets.UTF_8));
        serve("schedule.zip", zip("schedule_0.sqlite", schedule("INSERT INTO Texts VALUES (777, 0, 'From the server')")));
        byte[] images = zip("Design/logo.png", png(1));
        // Only the first half of the image zip is served, so the image step fails while the
        // schedule step has already stored version 13.
        serve("data_13.zip", Arrays.copyOf(images, images.length / 2));
        runUpdate(false);
        assertEquals(13, GOUpdateService.getDatabaseVersion(app));
        assertEquals(12, GOUpdateService.getImageVersion(app));

        serve("data_13.zip", images);
        runUpdate(true);
        assertEquals(13, GOUpdateService.getImageVersion(app));
        assertEquals(1, ImageLoader.getInstance(app).getBitmap("logo").getWidth());
    }

    /** Start a sync as the app does and run the update service it started, as the system would */
    private void runUpdate(boolean force) {
        // Clearing first means the next started service is the one this sync made.
        shadowOf(app).clearStartedServices();
        SyncManager.getInstance(app).sync(force);
        Intent intent = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work on the test thread, so the update finishes before
        // the call returns; the idle then runs what it posted to the main looper.
        Robolectric.buildIntentService(GOUpdateService.class, intent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reports whether a sync, plain unless forced, starts any service at all.
     */
    private boolean updateStarted(boolean force) {
        shadowOf(app).clearStartedServices();
        SyncManager.getInstance(app).sync(force);
        return shadowOf(app).getNextStartedService() != null;
    }

    /** The bundled schedule, changed by one statement */
    private byte[] schedule(String change) throws Exception {
        File file = new File(folder.getRoot(), "schedule.sqlite");
        file.delete();
        // VACUUM INTO copies the current schedule database into a fresh file, and SQLite refuses
        // an existing non-empty target, hence the delete above.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("VACUUM INTO ?", new Object[] { file.getPath() });
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(change);
        db.close();
        return Files.readAllBytes(file.toPath());
    }

    private void serve(String name, byte[] content) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), content);
    }

    /**
     * Builds a zip in memory from alternating entry names and byte contents, so zip("a", x, "b",
     * y) holds entries a and b. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] zip(Object... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                zip.write((byte[]) namesAndContents[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    /**
     * Encodes a black square of the given side as PNG, so a loaded bitmap's width tells which file
     * it came from.
     */
    private static byte[] png(int size) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
