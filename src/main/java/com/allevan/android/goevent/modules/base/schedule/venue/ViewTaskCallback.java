package com.allevan.android.goevent.modules.base.schedule.venue;

import android.view.View;

import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.filter.TagFilterCallback;

/**
 * Loads a venue's shows once the tag filter is ready. The venue schedule shows no filter bar.
 */
final class ViewTaskCallback implements TagFilterCallback {
	private VenueScheduleFragment fragment;

	ViewTaskCallback(VenueScheduleFragment fragment, View view) {
		this.fragment = fragment;
	}

	@Override
	public final void onFilterReady(TagFilter filter) {
		if (fragment.getActivity() != null)
			fragment.reloadData();
	}
}
