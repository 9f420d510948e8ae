/*
 * Checks that a connectivity broadcast starts GOUpdateService only while a default network is
 * active. Going online also sends favourites waiting to sync to the server. The favourites sync is
 * turned on by the feature_fav_sync row in AppConfiguration. A local ContentServer on the
 * ServerUrls port receives the post, which the test reads back.
 */
package com.allevan.android.goevent.goframework.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.FavoriteSyncManager;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.provider.GoUserDataHelper;
import com.allevan.android.goevent.goframework.util.ServerUrls;

import contentserver.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

public class ConnectivityReceiverTest extends AppTestCase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void goingOnlineStartsTheSyncAndSendsTheWaitingFavorites() throws Exception {
        ContentServer server = ContentServer.start(folder.getRoot().toPath(), URI.create(ServerUrls.ROOT_URL).getPort());
        try {
            DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO AppConfiguration VALUES ('feature_fav_sync', '1')");
            // FeatureFlags is initialized again after the row is inserted, so the flag is read
            // from the database.
            FeatureFlags.getInstance(app).initialize(app);
            new GoUserDataHelper(app).getWritableDatabase().execSQL(
                    "INSERT INTO FavoriteActions (object_id, type, timestamp, must_sync, added) VALUES (42, 2, 1000, 1, 1)");
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

            shadowOf(connectivity).setDefaultNetworkActive(false);
            assertFalse(connectivityChangeStartsTheUpdate());

            shadowOf(connectivity).setDefaultNetworkActive(true);
            assertTrue(connectivityChangeStartsTheUpdate());
            // The upload finishes after the broadcast returns, so the test polls up to 100 times
            // at 100 ms, about 10 s, until nothing is pending.
            for (int i = 0; i < 100 && FavoriteSyncManager.getInstance(app).hasPendingSync(); i++)
                Thread.sleep(100);
            assertFalse(FavoriteSyncManager.getInstance(app).hasPendingSync());
            // The body has one line per favourite: 42 and 2 are the object id and type, then a
            // flag of 1, then the timestamp 1000.
            assertEquals("42,2,1,1000\n", server.posts("favorites").get(0));
        } finally {
            server.stop();
        }
    }

    /**
     * Sends the system connectivity broadcast, lets the main looper deliver it, and reports
     * whether GOUpdateService was among the services started. Clearing first keeps starts from
     * earlier steps out.
     */
    private boolean connectivityChangeStartsTheUpdate() {
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(GOUpdateService.class.getName()))
                return true;
        return false;
    }
}
