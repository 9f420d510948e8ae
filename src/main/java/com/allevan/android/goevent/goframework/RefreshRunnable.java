package com.allevan.android.goevent.goframework;

/**
 * Posted to reload a list screen's data.
 */
public final class RefreshRunnable implements Runnable {

	private final GOListFragment fragment;

	public RefreshRunnable(GOListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// nothing to reload once the screen left its activity
		if (fragment.getActivity() != null)
			fragment.reloadData();
	}
}
