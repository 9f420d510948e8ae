package com.allevan.android.goevent.modules.interactivemap;

import com.google.android.maps.GeoPoint;

/**
 * Adds a public index and a public selected flag; the constructor only forwards its arguments.
 */
public final class MarkerItem extends com.cyrilmottier.polaris.a_2 {

	public int index;
	public boolean selected;

 	public MarkerItem(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
}
