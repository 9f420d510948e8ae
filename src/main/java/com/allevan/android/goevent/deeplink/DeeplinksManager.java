package com.allevan.android.goevent.deeplink;

import android.app.Fragment;

/**
 * The detail screens of the schedule's objects.
 */
public final class DeeplinksManager {

	private DeeplinksManager() {
	}

	/**
	 * The detail screen of an object type: 0 event, 2 artist, 4 venue; null for another type
	 */
	public static Class<? extends Fragment> getDeeplink(int objectType) {
		String name;
		switch (objectType) {
			case 0: name = "com.allevan.android.goevent.modules.base.schedule.events.EventDetailFragment"; break;
			case 2: name = "com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetail"; break;
			case 4: name = "com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailItems"; break;
			default: return null;
		}
		try {
			return Class.forName(name).asSubclass(Fragment.class);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
