/*
 * Runnable that shows one entry of a NamesAnimatedView. It takes the entry at the given index from
 * both the text views and the name array of that view, sets its text and plays a sliding animation
 * in the given direction.
 */
package com.allevan.android.goevent.modules.recommender;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.allevan.android.livewire.R;

final class NameAnimationRunnable implements Runnable {

	private NamesAnimatedView view;
	private int startIndex;
	private int direction;
	private int index;

	/**
	 * index must be valid in both view.nameViews and view.names. dir 0 means right-to-left; any
	 * other value means left-to-right.
	 */
	NameAnimationRunnable(NamesAnimatedView v, int index, int dir) {

		view = v;
		startIndex = index;
		direction = dir;

		this.index = startIndex;
	}

	@Override
	public final void run() {

		TextView tv = view.nameViews[index];

		tv.setVisibility(View.VISIBLE);

		tv.setText(view.names[index]);

		// A right-to-left pass is left-aligned, and the other direction is right-aligned. Both are
		// vertically centered.
		tv.setGravity((direction == 0 ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
		tv.startAnimation(AnimationUtils.loadAnimation(view.getContext(), direction == 0 ? R.anim.pass_right_to_left : R.anim.pass_left_to_right));
	}
}
