/*
 * Handles the second click on the intro Go button, after the bubble has opened. It records the
 * chosen sources and then either starts a Facebook login or goes straight to the results.
 */
package com.allevan.android.goevent.modules.recommender;

import android.view.View;

import com.allevan.android.goevent.goframework.facebook.FacebookSession;

final class GoButtonClickListener implements View.OnClickListener {

	private MusicRecommenderIntroFragment fragment;

	GoButtonClickListener(MusicRecommenderIntroFragment musicRecommenderIntroFragment) {

		fragment = musicRecommenderIntroFragment;
	}

	@Override
	public final void onClick(final View view) {
		fragment.trackSelectedSources();

		// With Facebook checked, the results open later, through the fragment's
		// FacebookSessionListener callbacks.
		if (fragment.facebookCheckBox.isChecked()) {
			FacebookSession.getInstance().login(fragment.getActivity(), fragment);
		} else {
			fragment.openResults();
		}
	}
}
