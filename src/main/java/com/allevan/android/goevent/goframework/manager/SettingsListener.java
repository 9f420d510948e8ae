package com.allevan.android.goevent.goframework.manager;

/**
 * Told by {@link SettingsManager} that the data changed; it may be called on any thread.
 */
public interface SettingsListener {

	void scheduleRefresh(boolean modelInvalidated);
}
