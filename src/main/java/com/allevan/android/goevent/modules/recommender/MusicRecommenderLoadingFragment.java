package com.allevan.android.goevent.modules.recommender;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.allevan.android.livewire.R;

/**
 * The recommender's working step, between the intro and the results. It builds the
 * recommendations from the sources the intro passes (USE_FAVORITES, USE_FACEBOOK) while their
 * names pass across the screen, then replaces itself with MusicRecommenderResultsFragment: with
 * ANIMATE_LIST when the results are written, with IS_ERROR when they could not be made.
 */
public class MusicRecommenderLoadingFragment extends BaseFragment {

	NamesAnimatedView namesView;

	private RecommendationsTask task;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Retained, so the running task survives a configuration change.
		this.setRetainInstance(true);

		View view = inflater.inflate(R.layout.music_recommender_loading, container, false);

		namesView = (NamesAnimatedView) view.findViewById(R.id.names);

		if (task == null) {
			task = new RecommendationsTask(this,
					getArguments().getBoolean("com.allevan.android.goevent.extra.USE_FAVORITES"),
					getArguments().getBoolean("com.allevan.android.goevent.extra.USE_FACEBOOK"));
			task.execute();
		}

		return view;
	}

	final void showResults(final boolean success) {

		// The task can end after the fragment has left its activity. In that case nothing opens.
		if (getActivity() == null) {
			return;
		}

		final Bundle extras = new Bundle();

		extras.putBoolean(success ? "com.allevan.android.goevent.extra.ANIMATE_LIST" : "com.allevan.android.goevent.extra.IS_ERROR", true);

		if (isInOneFragmentActivity()) {
			((GCOneFragmentActivity) getActivity()).replaceFragment(MusicRecommenderResultsFragment.class, extras);
		} else {
			((GOMainMobileActivity) getActivity()).replaceFragment(MusicRecommenderResultsFragment.class, extras);
		}
	}
}
