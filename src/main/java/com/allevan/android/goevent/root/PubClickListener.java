/*
 * Opens the tapped pub's click URL in a viewing activity, after stopping the splash controller's
 * pub timeout and moving the controller to STATE_READY.
 */
package com.allevan.android.goevent.root;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.AdManager;

/**
 * Handles pub clicks.
 */
final class PubClickListener implements View.OnClickListener {

	private SplashPubController owner;
	private AdManager ads;
	private int projectId;

	PubClickListener(SplashPubController owner, AdManager adProvider, int projectId) {
		this.owner = owner;
		ads = adProvider;
		this.projectId = projectId;
	}

	@Override
	public final void onClick(View v) {
		String adURL = ads.getClickUrl(owner.pubAd, projectId);

		Intent browserLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(adURL));

		// stop the pub timeout.
		owner.handler.removeCallbacks(owner.pubRunnable);
		// The timeout runnable adds one to state, so removing it first keeps a late run from
		// moving STATE_READY (4) on to 5 and from there to STATE_DONE.
		owner.state = SplashPubController.STATE_READY;
		// With false, no fade runs and processState is not rescheduled, so the controller stays
		// ready.
		owner.hidePubView(false);

		owner.activity.startActivity(browserLaunch);

	}
}
