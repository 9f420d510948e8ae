package com.allevan.android.goevent.modules.base.schedule.venue;

/**
 * Holds the reusable subtitle text of a venue row
 */
public final class RowText {
	/**
	 * One instance per row view, stored as its tag and cleared on each bind.
	 */
	StringBuilder text = new StringBuilder();
}
