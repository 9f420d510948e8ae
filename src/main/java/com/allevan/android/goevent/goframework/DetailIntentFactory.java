package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the Intent of an object's detail screen (type 0 event, 2 artist).
 */
public final class DetailIntentFactory {

	private DetailIntentFactory() {
	}

	/**
	 * @return the detail Intent, or null when the type has no detail screen
	 */
	public static Intent createDetailIntent(Context context, int objectType, int objectId) {
		return null;
	}
}
