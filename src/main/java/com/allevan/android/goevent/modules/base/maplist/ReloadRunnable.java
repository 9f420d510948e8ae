package com.allevan.android.goevent.modules.base.maplist;

/**
 * Binds the maps list again after the maps' data changed.
 */
final class ReloadRunnable implements Runnable {

    /** The fragment whose list is bound again */
    private MapListFragment fragment;

    ReloadRunnable(MapListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.adapter != null) {
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
