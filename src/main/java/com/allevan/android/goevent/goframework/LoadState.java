package com.allevan.android.goevent.goframework;

/**
 * The loading state of a list screen, with the StatefulView state it shows.
 */
enum LoadState {
	NONE(667),
	LOADING(669),
	ERROR(668);

	final int viewState;

	LoadState(int viewState) {
		this.viewState = viewState;
	}
}
