/*
 * Handles a tap on the intro screen's root view while the source-selection bubble is showing. It
 * reverses what SelectSourcesClickListener set up: the Go button gets back its first label and
 * click listener, and the bubble plays a shrink-and-fade animation whose end is handled by
 * BubbleHideAnimationListener.
 */
package com.allevan.android.goevent.modules.recommender;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.livewire.R;

final class BubbleDismissClickListener implements View.OnClickListener {

	final MusicRecommenderIntroFragment fragment;

	BubbleDismissClickListener(MusicRecommenderIntroFragment musicRecommenderIntroFragment) {
		fragment = musicRecommenderIntroFragment;
	}

	@Override
	public final void onClick(final View view) {

		// Taps while the bubble is hidden do nothing, so this listener can stay on the root view
		// at all times.
		if (fragment.bubbleView.getVisibility() == View.VISIBLE) {

			// Id 104406 is the label onCreateView first gives the button, so the button reads as
			// it did before the bubble opened.
			fragment.goButton.setText(StringResources.getInstance(fragment.getActivity().getApplicationContext()).getString(104406));
			fragment.goButton.setOnClickListener(fragment.selectSourcesListener);
			// The button is enabled again because SelectSourcesClickListener and
			// SourceCheckedListener may have disabled it when no source was checked.
			fragment.goButton.setEnabled(true);

			final Animation animation =
					AnimationUtils.loadAnimation(fragment.getActivity().getApplicationContext(), R.anim.shrink_fade_out_center);

			animation.setAnimationListener(new BubbleHideAnimationListener(this));

			fragment.bubbleView.startAnimation(animation);
		}
	}
}
