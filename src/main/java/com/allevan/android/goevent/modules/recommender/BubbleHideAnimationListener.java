package com.allevan.android.goevent.modules.recommender;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the source bubble once it has shrunk away. INVISIBLE keeps its size, which the next show
 * uses to place it.
 */
final class BubbleHideAnimationListener implements Animation.AnimationListener {

	private final BubbleDismissClickListener listener;

	BubbleHideAnimationListener(final BubbleDismissClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		listener.fragment.bubbleView.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}
}
