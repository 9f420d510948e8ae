package com.allevan.android.goevent.root;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.goframework.manager.AdManager;
import com.allevan.android.goevent.goframework.manager.ProjectManager;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.livewire.R;

/**
 * This controller handles displaying a pub and splash.
 */
public final class SplashPubController {
	/**
	 * Must implement SplashPubHost, since every cast assumes it. While this is null, processState
	 * does nothing.
	 */
	public Activity activity = null;

	// constant state
	static final int STATE_NONE = 0;
	static final int STATE_TIME_ELAPSED = 2;
	static final int STATE_HAS_PUB = 3;
	static final int STATE_READY = 4;
	static final int STATE_DONE = 6;

	// internal state
	public int state = STATE_NONE;

	public GCDetachableResultReceiver receiver;

	// the pub being shown, if any.
	Ad pubAd;

	public boolean pending = true;

	public SplashPubController() {

		/**
		 * Handles hiding the splash.
		 * 
		 */
		new SplashHideRunnable(this);

		/**
		 * Handles moving to the next state.
		 * 
		 */
		 pubRunnable = new Runnable() {

			public void run() {
				// Move to the next step and run
				state += 1;
				// Posted only from STATE_HAS_PUB, so this moves 3 to 4 (STATE_READY), which then
				// ends in STATE_DONE.
				processState();
			}
		};

		// Handler() binds to the constructing thread's Looper, so construct this on a thread that
		// has one.
		handler = new Handler();
		receiver = new GCDetachableResultReceiver(handler);
	}

	Runnable pubRunnable;

	public Handler handler;

	public final void processState() {
		// Each pass handles the current state. continue re-evaluates, return waits for a callback,
		// and break falls through to STATE_DONE.
		while (activity != null) {

			int project = ProjectManager.getInstance(activity).getProjectId();
			AdManager adProvider = AdManager.getInstance(activity);
			switch (state) {

			case STATE_NONE:
			case STATE_TIME_ELAPSED:

				if (!TextUtils.isEmpty("")) {

					pubAd = adProvider.getAd(project);

					if (pubAd != null) {

						// retrieve the pub image.
						Bitmap img = pubAd.getImage(activity, project);

						// if there is an image set it up.
						if (img != null) {

							ImageView pubImage = (ImageView) ((SplashPubHost) activity).inflatePubView().findViewById(R.id.pub_img);

							adProvider.markDisplayed(pubAd, project);

							pubImage.setOnClickListener(new PubClickListener(this, adProvider, project));

							pubImage.setImageBitmap(img);

							// set a timeout
							state = STATE_HAS_PUB;

							// The delay is in milliseconds. pubRunnable resumes processing when it
							// ends.
							handler.postDelayed(pubRunnable, adProvider.getDisplayDuration());
							return;
						}
					}

					// no pub. Ignore pub.
					state = STATE_READY;
					continue;
				}
				// Skipping the pub branch leads straight to STATE_DONE.
				break;

			case 1:

				if (((SplashPubHost) activity).getSplashscreenView() == null) {
					((SplashPubHost) activity).inflateSplashscreenView();
				}

				return;

			case STATE_HAS_PUB:

				// Inflates the pub view again from pubAd when the host has none. No new timeout
				// is posted here.
				if (((SplashPubHost) activity).getPubView() == null) {

					if (pubAd != null) {
						View pubView = ((SplashPubHost) activity).inflatePubView();

						// retrieve the pub image.
						Bitmap img = pubAd.getImage(activity, project);

						if (img != null) {

							ImageView pubImage = (ImageView) pubView.findViewById(R.id.pub_img);

							adProvider.markDisplayed(pubAd, project);

							pubImage.setOnClickListener(new DeferredPubClickListener(this, adProvider, project));

							pubImage.setImageBitmap(img);
						}
						return;
					}
					state = STATE_READY;
					continue;
				}

				return;

			case STATE_READY:
				break;

			case 5:
				state = STATE_DONE;
				continue;

			case STATE_DONE:

				// pending ensures onAllStateProcessed fires once, even if STATE_DONE is processed
				// again.
				if (pending) {
					((SplashPubHost) activity).onAllStateProcessed();
					pending = false;
				}

				return;

			default:
				return;
			}

			// nothing left to show
			state = STATE_DONE;
		}
	}

	/**
	 * Called to hide the pub view.
	 * 
	 * @param animate whether to fade the pub view out
	 */
	public final void hidePubView(boolean animate) {
		if (activity != null && ((SplashPubHost) activity).getPubView() != null) {
			((SplashPubHost) activity).getPubView().setVisibility(View.GONE);

			// Only the animated path calls processState, after the fade duration. Without
			// animation the caller has to continue.
			if (animate) {
				Animation fade = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
				((SplashPubHost) activity).getPubView().startAnimation(fade);
				// continue processing once the fade is over.
				handler.postDelayed(new Runnable() {

					public void run() {
						processState();
					}
				}, fade.getDuration());
			}
		}
	}

	
}
