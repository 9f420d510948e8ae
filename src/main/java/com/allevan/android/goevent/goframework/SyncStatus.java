package com.allevan.android.goevent.goframework;

import android.os.Handler;
import android.os.Looper;

import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;

/**
 * The state of a screen's sync: the flags of the statuses seen (2 running, 4 error,
 * 8 finished) and the receiver that the sync service reports to.
 */
final class SyncStatus {

	int flags;

	/** reports on the main thread, since the listener touches views */
	final GCDetachableResultReceiver receiver = new GCDetachableResultReceiver(new Handler(Looper.getMainLooper()));
}
