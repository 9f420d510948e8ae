package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Registered among the application's initializers; it has no data of its own to reload.
 */
public final class MapDataManager implements Initializer {

	/** the singleton instance */
	private static MapDataManager instance;

	/**
	 * Get the singleton instance
	 */
	public static MapDataManager getInstance(Context context) {
		if (instance == null)
			instance = new MapDataManager();
		return instance;
	}

	@Override
	public void initialize(Context context) {
	}
}
