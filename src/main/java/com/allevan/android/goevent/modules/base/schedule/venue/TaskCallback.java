/*
 * Runs once the tag filter has finished loading: it binds the filter to the fragment's view and
 * adapter, then restarts the fragment's loader 4 so the venue query runs with that filter,
 * skipping the restart when the fragment has no activity.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.view.View;

import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.filter.TagFilterCallback;

final class TaskCallback implements TagFilterCallback {
	private VenuesFragment mFragment;
	private View mView;
	
	TaskCallback(VenuesFragment fragment, View view) {
		mFragment = fragment;
		mView = view;
	}
	
	@Override
	public final void onFilterReady(TagFilter task) {
        mFragment.showTagFilter(mView, task, mFragment.adapter);

        if (mFragment.getActivity() != null)
            mFragment.getActivity().getLoaderManager().restartLoader(4, null, mFragment);
	}
}
