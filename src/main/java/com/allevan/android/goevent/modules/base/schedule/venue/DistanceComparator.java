package com.allevan.android.goevent.modules.base.schedule.venue;

import java.util.Comparator;

/**
 * Comparator used to compare two venues by their distance to the user
 */
final class DistanceComparator implements Comparator {

	@Override
	public final int compare(Object object1, Object object2) {
		Venue venue1 = (Venue) object1;
		Venue venue2 = (Venue) object2;

		// Orders by ascending distance. The default of Integer.MAX_VALUE sorts last.
		return new Integer(venue1.distanceMeters).compareTo(venue2.distanceMeters);
	}

}
