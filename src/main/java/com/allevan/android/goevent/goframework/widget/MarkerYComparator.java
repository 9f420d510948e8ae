/*
 * Orders map markers by ascending posY, with equal values tied. It compares explicitly instead of
 * subtracting, so large values cannot overflow.
 */
package com.allevan.android.goevent.goframework.widget;

import java.util.Comparator;

final class MarkerYComparator implements Comparator {
	
	public final int compare(Object o1, Object o2) {
		MapMarker marker1 = (MapMarker) o1;
		MapMarker marker2 = (MapMarker) o2;
			
		return marker1.posY == marker2.posY ? 0: marker1.posY < marker2.posY ? -1: 1;
	}
	
}
