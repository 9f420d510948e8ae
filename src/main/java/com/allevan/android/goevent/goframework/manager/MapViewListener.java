package com.allevan.android.goevent.goframework.manager;

/**
 * Told by the {@link MapDataManager} when the maps' data changed; it may be called from any
 * thread.
 */
public interface MapViewListener {

	void onMapDataChanged();
}
