package com.allevan.android.goevent.modules.base.whatson;

import com.allevan.android.goevent.goframework.manager.TagEntry;

import java.util.Date;

/**
 * A show of the "What's On" list, read by {@link ShowCursorTask}.
 *
 */
final class ShowItem {
	Date startDateTime;
	Date startTime;
	Date endTime;
	int id;
	int type;
	String title;
	String venueTitle;
	String photoSuffix;
	boolean hasEndTime;
	TagEntry[] extra;
	boolean hasLocation;
}
