package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

/**
 * Class to control the synchronization with the remote server
 *
 * unless forced, a sync is started at most every 30 minutes
 * and only when there is Internet connectivity
 *
 * @see GOUpdateService
 */
public final class SyncManager implements Refreshable {

	/** the singleton instance */
	private static SyncManager instance;

	/** the delay before retrying a failed sync */
	private static final int SYNC_TIMEOUT = 1000 * 60 * 10;

	/** the sync interval */
	private static final long SYNC_INTERVAL = 1000 * 60 * 30;

	// ivars
	private long lastSyncTime = -1L;
	/**
	 * 0 means a sync has been started. -1 means idle.
	 */
	private int state = -1;
	private Context context;

	/**
	 * Constructor
	 */
	private SyncManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Singleton accessor
	 */
	public static SyncManager getInstance(Context context) {
		if (instance == null)
			instance = new SyncManager(context);
		return instance;
	}

	/**
	 * Perform a synchronization with the remote server
	 */
	public void sync() {
		sync(false);
	}

	/**
	 * Perform a synchronization with the remote server
	 *
	 * @param forceSync if <i>true</i>, the sync operation starts regardless other
	 *        conditions; otherwise sync happens only when there is Internet connectivity
	 *        and a certain amount of time elapsed between last sync
	 */
	public void sync(boolean forceSync) {

		// While a sync is running, even a forced sync is ignored. Only markSynced or
		// markSyncFailed returns state to idle.
		switch (state) {
			case 0:
				break;

			default:

				boolean isConnected = AppUtils.isNetworkAvailable(context);

				// lastSyncTime of -1 means never synced, so the first connected call syncs. After
				// that, a sync starts only once 30 minutes have passed.
				boolean willSync = forceSync || (isConnected && (lastSyncTime == -1 || (lastSyncTime + SYNC_INTERVAL) < System.currentTimeMillis()));

				if (willSync) {

					state = 0;

					Intent intent = new Intent("android.intent.action.SYNC", null, context, GOUpdateService.class);
					context.startService(intent);
				}
		}
	}

	/**
	 * Mark the synchronization operation as complete
	 */
	public void markSynced() {

		if (state == 0) {

			state = -1;
			lastSyncTime = System.currentTimeMillis();
		}
	}

	/**
	 * Mark the synchronization operation as failed
	 */
	public void markSyncFailed() {

		if (state == 0) {

			state = -1;
			// The last sync time is backdated by 20 minutes, so the 30-minute check passes again
			// 10 minutes after the failure.
			lastSyncTime = System.currentTimeMillis() - (SYNC_INTERVAL - SYNC_TIMEOUT);
		}
	}

	/**
	 * Get the database version
	 */
	public int getDatabaseVersion() {
		return GOUpdateService.getDatabaseVersion(context);
	}

	/**
	 * Get the image version
	 */
	public int getImageVersion() {
		return GOUpdateService.getImageVersion(context);
	}

	/**
	 * {@link Refreshable} implementation
	 */
	@Override
	public void refresh(Context context) {
		// nothing by default
	}
}
