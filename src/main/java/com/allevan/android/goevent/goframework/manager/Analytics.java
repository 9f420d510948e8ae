package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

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

	public static Analytics from(Context context) {
		return getInstance(context);
	}

	public void trackEvent(String category, String action, String label) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label);
	}

	public void logEvent(String category, String action, String label) {
		trackEvent(category, action, label);
	}

	public void logEvent(String name, Bundle params) {
		Log.i(TAG, "event " + name + " " + params);
	}

	public void trackSocialEvent(String network, String action, String target) {
		Log.i(TAG, "social " + network + "/" + action + "/" + target);
	}

	public void trackPageView(String path) {
		Log.i(TAG, "page " + path);
	}

	public void trackScreen(String path) {
		trackPageView(path);
	}

	/**
	 * A text as one segment of a tracking path: lower case, runs of other characters than
	 * letters and digits as "_"
	 */
	public static String toTrackingPath(String text) {
		return text == null ? "" : text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
	}

	public static String toMetricSegment(String text) {
		return toTrackingPath(text);
	}

	public static String escapePath(String text) {
		return toTrackingPath(text);
	}

	/** the event type of an action name, as the analytics name it: "share_app" gives "share-app" */
	public static String toEventType(String action) {
		return action.replace('_', '-');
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
