package com.allevan.android.goevent.modules.base.schedule.venue;

import java.util.Comparator;

/**
 * Comparator used to compare two venues by their distance to the user
 */
final class DistanceComparator implements Comparator {

	@Override
	public final int compare(Object arg0, Object arg1) {
		Venue object1 = (Venue) arg0;
		Venue object2 = (Venue) arg1;

		// Orders by ascending distance. The default of Integer.MAX_VALUE sorts last.
		return new Integer(object1.distanceMeters).compareTo(object2.distanceMeters);
	}

}
