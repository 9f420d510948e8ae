package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Knows the festival project this application is built for.
 */
public final class ProjectManager implements Initializer {

	/** the project this build serves */
	private static final int PROJECT_ID = 2015;

	/** the singleton instance */
	private static ProjectManager instance;

	/**
	 * Get the singleton instance
	 */
	public static ProjectManager getInstance(Context context) {
		if (instance == null)
			instance = new ProjectManager();
		return instance;
	}

	public int getProjectId() {
		return PROJECT_ID;
	}

	@Override
	public void initialize(Context context) {
	}
}
