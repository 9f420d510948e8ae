/*
 * Tests what GoeventApplication does when it starts under Robolectric. It checks the databases,
 * the stored version and the texts on a first launch, and the reset on an upgrade. It also covers
 * reloading the texts through runInitializers, and GCM registration against a local HTTP server
 * standing in for the app's server. Each test starts with the application's onCreate already run,
 * and calls onCreate again where it needs a relaunch.
 */
package com.allevan.android.goevent.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.gcm.GOGCMRegistrationService;
import com.allevan.android.goevent.goframework.manager.ProjectManager;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.provider.MapDatabaseHelper;
import com.allevan.android.goevent.goframework.util.AppInfo;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.goframework.util.ServerUrls;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.google.android.gcm.GCMRegistrar;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GoeventApplicationTest extends AppTestCase {

    /**
     * The application Robolectric built is cast, so the manifest must name GoeventApplication.
     */
    private final GoeventApplication app = (GoeventApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("goevent", Context.MODE_PRIVATE);

    @Test
    public void firstLaunchPreparesTheDatabasesAndStoresTheVersion() {
        assertEquals(AppInfo.getVersionCode(app), prefs.getInt(PreferenceKeys.getApplicationVersionKey(), -1));
        // Version 12 and the "goevent_0_12.db" file name go together; changing the database
        // version changes the file checked next.
        assertEquals(12, GOUpdateService.getDatabaseVersion(app));
        assertTrue(app.getDatabasePath("goevent_0_12.db").exists());
        assertTrue(app.getDatabasePath(MapDatabaseHelper.DATABASE_NAME).exists());
        assertTrue(DatabaseHelper.getInstance(app).getDatabase().isOpen());
        // Text id 1 is read from the Texts table of the freshly prepared database.
        assertEquals("Livewire", StringResources.getInstance(app).getText(1));
    }

    @Test
    public void aRelaunchResetsOnlyOnANewVersion() throws Exception {
        // The marker file shows whether a relaunch wipes the resources folder.
        File marker = new File(AppUtils.getResourcesPath(app), "marker");
        assertTrue(marker.createNewFile());
        // commit() writes synchronously, so onCreate below already sees these values.
        prefs.edit().putString(PreferenceKeys.getPubsKey(), "pub").putInt(PreferenceKeys.getMapVersionKey(), 3).commit();
        app.getSharedPreferences(PreferenceKeys.getGcmKey(), Context.MODE_PRIVATE).edit().putInt("old", 1).commit();

        // The stored version still equals the current one, so this relaunch must leave the files
        // and preferences alone.
        app.onCreate();
        assertTrue(marker.exists());
        assertEquals("pub", prefs.getString(PreferenceKeys.getPubsKey(), null));

        int version = AppInfo.getVersionCode(app);
        // Storing the version minus one makes the next onCreate behave as a launch after an
        // upgrade.
        prefs.edit().putInt(PreferenceKeys.getApplicationVersionKey(), version - 1).commit();
        app.onCreate();
        assertFalse(marker.exists());
        assertNull(prefs.getString(PreferenceKeys.getPubsKey(), null));
        assertFalse(prefs.contains(PreferenceKeys.getMapVersionKey()));
        assertFalse(app.getSharedPreferences(PreferenceKeys.getGcmKey(), Context.MODE_PRIVATE).contains("old"));
        // On that upgrade the resources, the pubs value, the map version and the whole GCM
        // preference file are cleared. The map database is present again afterwards, and the
        // current version is stored.
        assertTrue(app.getDatabasePath(MapDatabaseHelper.DATABASE_NAME).exists());
        assertEquals(version, prefs.getInt(PreferenceKeys.getApplicationVersionKey(), -1));
    }

    @Test
    public void runInitializersReloadsTheTexts() {
        // The row is written straight into the database, so StringResources does not see it yet.
        // Its getText gives "" for an id it does not hold.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Texts VALUES (777, 0, 'New text')");
        assertEquals("", StringResources.getInstance(app).getText(777));
        app.runInitializers();
        assertEquals("New text", StringResources.getInstance(app).getText(777));
    }

    @Test
    public void gcmRegistrationReachesTheServer() throws Exception {
        List<String> posts = new ArrayList<>();
        URI root = URI.create(ServerUrls.ROOT_URL);
        // The server listens on the port of ServerUrls.ROOT_URL so the registration service's POST
        // to /gcm/register reaches this handler.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", root.getPort()), 0);
        server.createContext("/gcm/register", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 answers 200 with an empty body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Running the main looper's pending work is what starts the registration service.
            shadowOf(Looper.getMainLooper()).idle();
            Intent registration = shadowOf(app).getNextStartedService();
            String id = GCMRegistrar.getRegistrationId(app);
            assertEquals(id, registration.getStringExtra(GOGCMRegistrationService.EXTRA_REGISTRATION_ID));
            // The IntentService is run synchronously on the captured intent, so the POST has
            // happened by the next assertion.
            Robolectric.buildIntentService(GOGCMRegistrationService.class, registration).create().handleIntent();
            assertEquals(1, posts.size());
            assertTrue(posts.get(0).contains("registration_id=" + id));
            // After a successful POST the service records the registration for the current project
            // id.
            assertTrue(GOGCMRegistrationService.isRegisteredOnServer(app, ProjectManager.getInstance(app).getProjectId()));
        } finally {
            // The server is stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void noRegistrationWhenNotificationsAreOff() {
        // The registration id, and the services started so far, are cleared first so that only
        // this relaunch is measured.
        GCMRegistrar.unregister(app);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        prefs.edit().putBoolean(PreferenceKeys.getNotificationKey(), false).commit();

        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        // With notifications off the relaunch obtains no registration id and starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
