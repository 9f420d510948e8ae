/*
 * Runs once the splash time is over. It moves the controller to STATE_TIME_ELAPSED and lets
 * processState continue from there, then hides the host's splash view with a fade-out when both
 * the activity and that view exist.
 */
package com.allevan.android.goevent.root;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.allevan.android.livewire.R;

final class SplashHideRunnable implements Runnable {

	private SplashPubController owner;

	SplashHideRunnable(SplashPubController _owner) {
		owner = _owner;
	}

	@Override
	public final void run() {
		// move on once the splash time has elapsed.
		owner.state = SplashPubController.STATE_TIME_ELAPSED;
		owner.processState();

		// The activity is cast to SplashPubHost, so it must implement that interface.
		if (owner.activity != null && ((SplashPubHost) owner.activity).getSplashscreenView() != null) {

			Animation fade = AnimationUtils.loadAnimation(owner.activity, R.anim.fade_out);

			((SplashPubHost) owner.activity).getSplashscreenView().setVisibility(View.GONE);
			((SplashPubHost) owner.activity).getSplashscreenView().startAnimation(fade);
		}
	}
}
