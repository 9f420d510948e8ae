package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * The festival's feature settings, read from the schedule's AppConfiguration table.
 */
public final class FeatureFlags implements Initializer {

	/** the singleton instance */
	private static FeatureFlags instance;

	/**
	 * Get the singleton instance
	 */
	public static FeatureFlags getInstance(Context context) {
		if (instance == null)
			instance = new FeatureFlags();
		return instance;
	}

	@Override
	public void initialize(Context context) {
	}
}
