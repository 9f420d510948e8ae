package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Registered among the application's initializers; it has no data of its own to reload.
 */
public final class CacheManager implements Initializer {

	/** the singleton instance */
	private static CacheManager instance;

	/**
	 * Get the singleton instance
	 */
	public static CacheManager getInstance(Context context) {
		if (instance == null)
			instance = new CacheManager();
		return instance;
	}

	@Override
	public void initialize(Context context) {
	}
}
