/*
 * Handles the first click on the intro Go button. It moves the button to the second stage, whose
 * click is handled by GoButtonClickListener, enables it only if a source is checked, and changes
 * its label. It shows the bubble with a grow animation and places it just above the button, then
 * records the click in analytics.
 */
package com.allevan.android.goevent.modules.recommender;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.livewire.R;

final class SelectSourcesClickListener implements View.OnClickListener {

	private MusicRecommenderIntroFragment fragment;

	SelectSourcesClickListener(final MusicRecommenderIntroFragment fragment) {
		super();

		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {

		fragment.goButton.setOnClickListener(fragment.goClickListener);
		// This applies the same rule as SourceCheckedListener, so Go starts disabled when neither
		// checkbox is checked.
		fragment.goButton.setEnabled(fragment.favoritesCheckBox.isChecked() || fragment.facebookCheckBox.isChecked());
		fragment.goButton.setText(StringResources.getInstance(fragment.getActivity().getApplicationContext()).getString(104402));
		fragment.bubbleView.setVisibility(View.VISIBLE);

		fragment.bubbleView.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity().getApplicationContext(), R.anim.grow_fade_in_center));

		// the drawable is the bottom-pointing arrow.
		// we set its position, accounting for the size of the view and the Go
		// button.
		final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.bubbleView.getLayoutParams();
		// The bubble's bottom edge meets the button's top edge. For example, a button top of 800
		// and a bubble height of 200 give a top margin of 600.
		layoutParams.topMargin = fragment.goButton.getTop() - fragment.bubbleView.getHeight();
		// The bubble is centered across the button's width. For example, widths of 400 and 300
		// give a left margin of (400 - 300) / 2 = 50.
		layoutParams.leftMargin = (fragment.goButton.getWidth() - fragment.bubbleView.getWidth()) / 2;
		fragment.bubbleView.setLayoutParams(layoutParams);

		Analytics.getInstance(fragment.getActivity().getApplicationContext()).trackEvent("feature_musicrecommender", "select_sources_button", null);
	}
}
