package com.allevan.android.goevent.root;

import android.view.View;

/**
 * The activity that shows the splash and the pub for a {@link SplashPubController}.
 */
public interface SplashPubHost {

	/** the splash view, or null when it is not inflated */
	View getSplashscreenView();

	View inflateSplashscreenView();

	/** inflates the pub view, which holds the ImageView R.id.pub_img */
	View inflatePubView();

	/** the pub view, or null when it is not inflated */
	View getPubView();

	/** the splash and pub sequence is over: the host shows its main content */
	void onAllStateProcessed();
}
