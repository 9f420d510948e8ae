package com.allevan.android.goevent.goframework.manager;

import android.content.Context;

import java.util.Locale;

/**
 * Registered among the application's initializers; it has no data of its own to reload.
 */
public final class SettingsManager implements Initializer {

	/** the singleton instance */
	private static SettingsManager instance;

	/**
	 * Get the singleton instance
	 */
	public static SettingsManager getInstance(Context context) {
		if (instance == null)
			instance = new SettingsManager();
		return instance;
	}

	/**
	 * The language of the device, as an ISO 639 code
	 */
	public String getLanguageId() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void initialize(Context context) {
	}
}
