package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Sends the user's favorite changes to the server.
 */
public final class FavoriteSyncManager implements Initializer {

	/** the singleton instance */
	private static FavoriteSyncManager instance;

	/**
	 * Get the singleton instance
	 */
	public static FavoriteSyncManager getInstance(Context context) {
		if (instance == null)
			instance = new FavoriteSyncManager();
		return instance;
	}

	@Override
	public void initialize(Context context) {
	}
}
