/*
 * Walks SyncManager through its timing rules. A plain sync starts GOUpdateService only if 30
 * minutes have passed since the last success, 10 minutes after a failure, and only while a default
 * network is active. A forced sync skips the time and network checks but not a sync still running.
 * markSynced and markSyncFailed end a run and set which wait applies next.
 */
package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** SyncManager reads System.currentTimeMillis, which Robolectric's clock drives in this package. */
@Config(instrumentedPackages = "com.allevan.android.goevent.goframework.manager")
public class SyncManagerTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncStartsTheUpdateAtMostEvery30MinutesAndRetries10MinutesAfterAFailure() {
        SyncManager sync = SyncManager.getInstance(app);
        sync.sync();
        assertTrue(updateStarted());
        sync.sync(true); // a running sync ignores new requests, even forced ones
        assertFalse(updateStarted());

        // markSynced ends the running sync and starts the 30-minute wait from now, so the plain
        // sync right after starts nothing.
        sync.markSynced();
        sync.sync();
        assertFalse(updateStarted());
        sync.sync(true);
        assertTrue(updateStarted());
        sync.markSynced();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        sync.sync();
        assertTrue(updateStarted());

        // After a failure the wait is 10 minutes: at 9 minutes nothing starts, and at 11 the
        // update runs again.
        sync.markSyncFailed();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        sync.sync();
        assertFalse(updateStarted());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        sync.sync();
        assertTrue(updateStarted());

        sync.markSynced();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        sync.sync(); // offline
        assertFalse(updateStarted());
        sync.sync(true);
        assertTrue(updateStarted());
    }

    /**
     * Takes recorded service starts in turn until it meets GOUpdateService. Each start read is
     * consumed, so a later check sees only new starts.
     */
    private boolean updateStarted() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(GOUpdateService.class.getName()))
                return true;
        return false;
    }
}
