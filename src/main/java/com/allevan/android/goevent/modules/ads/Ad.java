/*
 * Stand-in for an ad of the ad ("pub") service, which cannot be reached here: its click URL,
 * and no image.
 */
package com.allevan.android.goevent.modules.ads;

import android.content.Context;
import android.graphics.Bitmap;

public final class Ad {

	private final String clickUrl;

	public Ad(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	/**
	 * Get the ad's image for a project; null when it has none
	 */
	public Bitmap getImage(Context context, int projectId) {
		return null;
	}
}
