package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Registered among the application's initializers; it has no data of its own to reload.
 */
public final class SettingsManager implements Initializer {

	/** the singleton instance */
	private static SettingsManager instance;

	/**
	 * Get the singleton instance
	 */
	public static SettingsManager getInstance(Context context) {
		if (instance == null)
			instance = new SettingsManager();
		return instance;
	}

	@Override
	public void initialize(Context context) {
	}
}
