package com.allevan.android.goevent.modules.interactivemap;

import com.google.android.maps.GeoPoint;

/**
 * Adds the venue's id and whether it has shows; the constructor only forwards its arguments.
 */
public final class MarkerItem extends com.cyrilmottier.polaris.a_2 {

	public int venueId;
	public boolean hasShows;

 	public MarkerItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
}
