package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;

/**
 * Told the statuses that a sync service reports.
 */
public interface SyncListener {

    void onSyncStatus(int status, Bundle extras);
}
