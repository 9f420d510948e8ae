package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.audio.manager.AudioManager;

/**
 * Holds the audio player's manager for the application's life.
 */
public final class AudioManagerHolder {

	private static AudioManagerHolder instance;

	// ivars
	private AudioManager audioManager;

	public static AudioManagerHolder getInstance(Context context) {
		if (instance == null)
			instance = new AudioManagerHolder();
		return instance;
	}

	/**
	 * Forget the held manager, so a new start begins without one
	 */
	public static void resetInstance() {
		instance = null;
	}

	/** the audio manager, or null when no player has started one */
	public AudioManager getAudioManager() {
		return audioManager;
	}
}
