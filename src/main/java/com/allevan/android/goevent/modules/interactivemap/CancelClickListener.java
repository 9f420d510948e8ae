package com.allevan.android.goevent.modules.interactivemap;

import android.view.View;

/**
 * Closes the marker editor with the cancel result.
 */
final class CancelClickListener implements View.OnClickListener {

	private EditMarkerActivity activity;

	CancelClickListener(final EditMarkerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.finishWithCode(0);
	}
}
