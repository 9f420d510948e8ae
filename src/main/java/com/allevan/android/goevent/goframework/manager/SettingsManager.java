package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registered among the application's initializers: each (re)initialization, after new data
 * arrived, tells the registered listeners to refresh.
 */
public final class SettingsManager implements Initializer {

	/** the singleton instance */
	private static SettingsManager instance;

	// ivars
	private final List<SettingsListener> listeners = new ArrayList<SettingsListener>();

	/**
	 * Get the singleton instance
	 */
	public static SettingsManager getInstance(Context context) {
		if (instance == null)
			instance = new SettingsManager();
		return instance;
	}

	public synchronized void addListener(SettingsListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(SettingsListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The language of the device, as an ISO 639 code
	 */
	public String getLanguageId() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void initialize(Context context) {
		List<SettingsListener> copy;
		synchronized (this) {
			copy = new ArrayList<SettingsListener>(listeners);
		}
		for (SettingsListener listener : copy)
			listener.scheduleRefresh(true);
	}
}
