/*
 * Session callback that MusicRecommenderIntroFragment.onSessionReady passes to requestSession when
 * no open Facebook session exists. Only onError does anything: it shows the fragment's shared
 * error toast. Cancel, open and close events are accepted with no action.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Context;

import com.facebook.Session;
import com.allevan.android.goevent.goframework.facebook.FacebookSession;
import com.allevan.android.goevent.goframework.facebook.SessionCallback;

final class LoginSessionCallback extends SessionCallback {

	/**
	 * The fragment argument is not kept, and only the session is passed to the superclass.
	 */
	LoginSessionCallback(MusicRecommenderIntroFragment musicRecommenderIntroFragment, FacebookSession fbSession) {
		super(fbSession);
	}

	@Override
	public final void onError(final Context context) {

		MusicRecommenderIntroFragment.showErrorToast(context);
	}

	@Override
	public final void onCancel(final Context context) {

	}

	@Override
	public final void onSessionOpened(final Context context, final Session session) {

	}

	@Override
	public final void onClose(final Context context) {

	}

}
