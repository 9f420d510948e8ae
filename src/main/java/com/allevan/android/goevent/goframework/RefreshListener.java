package com.allevan.android.goevent.goframework;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * The refresh performer when swiping to refresh.
 */
final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Reads fragment.swipeRefresh directly. inflateView creates this listener only after that
     * field is set.
     */
    private SyncFragment fragment;

    /**
     * @param fragment The fragment to refresh.
     */
    RefreshListener(SyncFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Set the fragment to refreshing mode and perform the refresh.
     */
    @Override
    public final void onRefresh() {
        // Set the view to refreshing mode
        fragment.swipeRefresh.setRefreshing(true);
        // Perform the refresh.
        fragment.reloadData();
    }
}
