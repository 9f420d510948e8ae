package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Knows the schedules of the festival: each one is a database goevent_&lt;index&gt;_&lt;version&gt;.db.
 */
public final class ScheduleManager implements Initializer {

	/** the singleton instance */
	private static ScheduleManager instance;

	/**
	 * Get the singleton instance
	 */
	public static ScheduleManager getInstance(Context context) {
		if (instance == null)
			instance = new ScheduleManager();
		return instance;
	}

	/**
	 * Get the number of schedules; this festival has one
	 */
	public int getScheduleCount() {
		return 1;
	}

	@Override
	public void initialize(Context context) {
	}
}
