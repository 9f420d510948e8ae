package com.allevan.android.goevent.modules.interactivemap;

import android.view.View;

/**
 * Closes the marker editor with the save result.
 */
final class ValidateClickListener implements View.OnClickListener {

	private EditMarkerActivity activity;

	ValidateClickListener(final EditMarkerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.finishWithCode(1);
	}
}
