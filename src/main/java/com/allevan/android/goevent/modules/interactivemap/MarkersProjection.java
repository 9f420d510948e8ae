package com.allevan.android.goevent.modules.interactivemap;

/**
 * Columns of MarkersContract read for the pins, in the order they are read.
 */
final class MarkersProjection {

	static final String[] COLUMNS = { "_id", "position_x", "position_y", "title", "subtitle" };

	private MarkersProjection() {
	}
}
