package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.util.Log;

/**
 * Usage tracking: every event, page and error is written to the log under the tag "Analytics".
 */
public final class Analytics implements Initializer {

	private static final String TAG = "Analytics";

	/** the singleton instance */
	private static Analytics instance;

	/**
	 * Get the singleton instance
	 */
	public static Analytics getInstance(Context context) {
		if (instance == null)
			instance = new Analytics();
		return instance;
	}

	public void trackEvent(String category, String action, String label) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label);
	}

	public void logError(String message) {
		Log.i(TAG, "error " + message);
	}

	/**
	 * Track the opening of an external URL
	 */
	public static void trackUrl(Context context, String url) {
		Log.i(TAG, "url " + url);
	}

	@Override
	public void initialize(Context context) {
	}
}
