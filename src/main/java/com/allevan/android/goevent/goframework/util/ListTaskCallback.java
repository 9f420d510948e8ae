package com.allevan.android.goevent.goframework.util;

import java.util.List;

/**
 * Receives, on the UI thread, the list that a {@link CursorListTask} built.
 */
public interface ListTaskCallback {

	void onListLoaded(List list);
}
