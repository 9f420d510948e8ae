package com.allevan.android.goevent.modules.interactivemap;

import android.view.View;

/**
 * Closes the marker editor with the delete result.
 */
final class DeleteClickListener implements View.OnClickListener {

	private EditMarkerActivity activity;

	DeleteClickListener(final EditMarkerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.finishWithCode(2);
	}
}
