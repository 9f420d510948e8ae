package com.allevan.android.goevent.goframework.map;

/**
 * Told on the UI thread how a {@link MapLoaderTask} ended.
 */
public interface MapDataSource {

	void onMapLoaded();

	void onMapLoadFailed();
}
