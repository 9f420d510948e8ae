package com.allevan.android.goevent.goframework.filter;

/**
 * Told, on the UI thread, that a list screen's tag filter is ready.
 */
public interface TagFilterCallback {

	void onFilterReady(TagFilter filter);
}
