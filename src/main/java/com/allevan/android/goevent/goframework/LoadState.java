package com.allevan.android.goevent.goframework;

import com.allevan.android.goevent.gcframework.widget.StatefulView;

/**
 * The loading state of a list screen, with the StatefulView state it shows.
 */
enum LoadState {
	NONE(StatefulView.STATE_EMPTY),
	LOADING(StatefulView.STATE_LOADING),
	ERROR(StatefulView.STATE_ERROR);

	final int viewState;

	LoadState(int viewState) {
		this.viewState = viewState;
	}
}
