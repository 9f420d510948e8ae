package com.allevan.android.goevent.gcframework.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the short sounds of the interface on the notification stream.
 */
public final class SoundPlayer {

	private static ToneGenerator toneGenerator;

	private SoundPlayer() {
	}

	public static void play(Context context, SoundEffect effect) {
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 50);
		}
		toneGenerator.startTone(effect.tone, 150);
	}
}
