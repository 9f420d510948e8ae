package com.allevan.android.goevent.goframework.filter;

import com.allevan.android.goevent.goframework.widget.CursorItemSpec;

/**
 * A list screen's filter state: the tag the user chose among the filter's tags.
 */
public final class FilterHelper {

	/** the chosen tag id; 0 for all the filter's tags */
	private int selectedTagId;

	public int getSelectedTagId() {
		return selectedTagId;
	}

	public void setSelectedTagId(int tagId) {
		selectedTagId = tagId;
	}

	/**
	 * Does the filter bar have something to offer: a choice of tags or of sorts
	 */
	public boolean isFiltered(TagFilter filter, CursorItemSpec[] sorts) {
		return (filter != null && filter.getChoices().length > 0) || (sorts != null && sorts.length > 1);
	}
}
