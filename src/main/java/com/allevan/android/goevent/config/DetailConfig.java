package com.allevan.android.goevent.config;

import android.app.Fragment;

import com.allevan.android.goevent.modules.base.schedule.artist.ArtistDetail;
import com.allevan.android.goevent.modules.base.schedule.events.EventDetailFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueDetailItems;

/**
 * The detail screens: the screen of each object type, and the sections each one shows, in
 * display order (see the section switch of each screen).
 */
public final class DetailConfig {

	/** Artist: description, links, generics, events played in, own shows, share */
	public static final int[] TYPES_ARTISTS = { 1, 2, 3, 4, 6, 5 };

	/** Event: description, links, generics, artists, shows, share */
	public static final int[] EVENT_DETAIL_SECTIONS = { 1, 2, 3, 4, 6, 5 };

	/** Venue: description, info, locate, shows, share */
	public static final int[] VENUE_DETAIL_TYPES = { 1, 2, 4, 5, 3 };

	private DetailConfig() {
	}

	/**
	 * @return the detail screen of an object type (0 event, 2 artist, 4 venue), or null
	 */
	public static Class<? extends Fragment> detailFor(final int objectType) {
		switch (objectType) {
			case 0: return EventDetailFragment.class;
			case 2: return ArtistDetail.class;
			case 4: return VenueDetailItems.class;
			default: return null;
		}
	}
}
