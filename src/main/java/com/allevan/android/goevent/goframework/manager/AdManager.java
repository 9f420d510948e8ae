/*
 * Stand-in for the ad ("pub") service: no ad server can be reached here, so there is never an
 * ad to show, and the splash goes straight on.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import com.allevan.android.goevent.modules.ads.Ad;

public final class AdManager implements Initializer {

	/** the singleton instance */
	private static AdManager instance;

	/**
	 * Get the singleton instance
	 */
	public static AdManager getInstance(Context context) {
		if (instance == null)
			instance = new AdManager();
		return instance;
	}

	/**
	 * Get the ad to show for a project; null when there is none
	 */
	public Ad getAd(int projectId) {
		return null;
	}

	public String getClickUrl(Ad ad, int projectId) {
		return ad.getClickUrl();
	}

	public void markDisplayed(Ad ad, int projectId) {
	}

	/**
	 * How long an ad stays on screen, in milliseconds
	 */
	public long getDisplayDuration() {
		return 5000L;
	}

	@Override
	public void initialize(Context context) {
	}
}
