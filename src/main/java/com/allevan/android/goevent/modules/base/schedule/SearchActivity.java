package com.allevan.android.goevent.modules.base.schedule;

import android.app.SearchManager;
import android.os.Bundle;

import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistListFragment;
import com.allevan.android.goevent.modules.base.schedule.events.EventListFragment;

/**
 * The app's searchable activity: the search of the artist list (SEARCH_TYPE 1283 in the app
 * data) or of the event list (1281) shows that list, narrowed to the titles that contain the
 * query.
 */
public class SearchActivity extends GOOneFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle appData = getIntent().getBundleExtra(SearchManager.APP_DATA);
		Bundle args = new Bundle();
		args.putString(SearchManager.QUERY, getIntent().getStringExtra(SearchManager.QUERY));
		getIntent().putExtra(EXTRA_CLASS, appData != null && appData.getInt("com.allevan.android.goevent.extra.SEARCH_TYPE") == 1281 ? EventListFragment.class : ArtistListFragment.class)
				.putExtra(EXTRA_ARGS, args)
				.putExtra(EXTRA_PRESENT_AS_MODAL, true);
		super.onCreate(savedInstanceState);
	}
}
