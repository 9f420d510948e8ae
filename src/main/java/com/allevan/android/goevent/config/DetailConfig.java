package com.allevan.android.goevent.config;

import android.app.Fragment;

import com.allevan.android.goevent.goframework.FallbackFragment;

/**
 * The detail screens of the object types. Placeholder of the schedule lists (issue 5) until the
 * detail screens come into the build: the DetailConfig of the detail screens (issue 6) replaces it.
 */
public final class DetailConfig {

	private DetailConfig() {
	}

	/**
	 * @return the detail screen of an object type (0 event, 2 artist), or null
	 */
	public static Class<? extends Fragment> detailFor(final int objectType) {
		switch (objectType) {
			case 0:
			case 2: return FallbackFragment.class;
			default: return null;
		}
	}
}
