package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Registered among the application's initializers; it has no data of its own to reload.
 */
public final class ReminderManager implements Initializer {

	/** the singleton instance */
	private static ReminderManager instance;

	/**
	 * Get the singleton instance
	 */
	public static ReminderManager getInstance(Context context) {
		if (instance == null)
			instance = new ReminderManager();
		return instance;
	}

	@Override
	public void initialize(Context context) {
	}
}
