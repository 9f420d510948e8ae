package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

/**
 * Facts about the display.
 */
public final class DisplayInfo {

	/** the singleton instance */
	private static DisplayInfo instance;

	// ivars
	private int density;

	private DisplayInfo(Context context) {
		density = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
	}

	/**
	 * Get the singleton instance
	 */
	public static DisplayInfo getInstance(Context context) {
		if (instance == null)
			instance = new DisplayInfo(context);
		return instance;
	}

	/**
	 * Get the density factor, rounded to a whole number (at least 1)
	 */
	public int getDensity() {
		return density;
	}
}
