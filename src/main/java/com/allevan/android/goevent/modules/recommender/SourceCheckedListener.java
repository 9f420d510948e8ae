/*
 * Runs each time the Favorites or Facebook checkbox changes. It keeps the Go button enabled only
 * while at least one of the two is checked.
 */
package com.allevan.android.goevent.modules.recommender;

import android.widget.CompoundButton;

final class SourceCheckedListener implements CompoundButton.OnCheckedChangeListener {

	private MusicRecommenderIntroFragment fragment;

	SourceCheckedListener(MusicRecommenderIntroFragment musicRecommenderIntroFragment) {
		fragment = musicRecommenderIntroFragment;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
		// Both boxes are read, not just the one that changed. Unchecking one therefore keeps Go
		// enabled while the other is still checked.
		fragment.goButton.setEnabled(fragment.favoritesCheckBox.isChecked() || fragment.facebookCheckBox.isChecked());
	}
}
