/*
 * Handles a tap on a pub view that the controller rebuilt while a pub was showing. It gets the
 * click URL for the current pub and project and cancels the pending pub timeout. It then marks the
 * controller ready, hides the pub view without a fade and opens the URL with an ACTION_VIEW
 * intent.
 */
package com.allevan.android.goevent.root;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.AdManager;

/**
 * Same handling as PubClickListener. Attached to pub views rebuilt in STATE_HAS_PUB.
 */
final class DeferredPubClickListener implements View.OnClickListener {

	private SplashPubController owner;
	private AdManager ads;
	private int projectId;

	DeferredPubClickListener(SplashPubController owner, AdManager adProvider, int projectId) {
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
		owner.state = SplashPubController.STATE_READY;
		owner.hidePubView(false);

		owner.activity.startActivity(browserLaunch);
	}
}
