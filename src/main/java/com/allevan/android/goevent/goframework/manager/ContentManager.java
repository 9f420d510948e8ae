package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Registered among the application's initializers; it has no data of its own to reload.
 */
public final class ContentManager implements Initializer {

	/** the singleton instance */
	private static ContentManager instance;

	/**
	 * Get the singleton instance
	 */
	public static ContentManager getInstance(Context context) {
		if (instance == null)
			instance = new ContentManager();
		return instance;
	}

	@Override
	public void initialize(Context context) {
	}
}
