package com.allevan.android.goevent.goframework;

import android.view.View;

import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.filter.TagFilterCallback;

/**
 * Binds a list screen's filter bar, with its sort button and search row, once the tag filter is
 * ready, then loads the list with it.
 */
public final class FilterLoadCallback implements TagFilterCallback {

	private final GOListFragment fragment;
	private final View view;

	public FilterLoadCallback(GOListFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public void onFilterReady(TagFilter filter) {
		fragment.bindTagFilter(view, filter, true, null, true);
		if (fragment.getActivity() != null)
			fragment.reloadData();
	}
}
