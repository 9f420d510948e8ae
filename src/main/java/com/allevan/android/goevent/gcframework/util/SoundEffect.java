package com.allevan.android.goevent.gcframework.util;

import android.media.ToneGenerator;

/**
 * The short sounds of the map pins, each a tone.
 */
public enum SoundEffect {
	PinDrop(ToneGenerator.TONE_PROP_ACK),
	PinUp(ToneGenerator.TONE_PROP_BEEP);

	final int tone;

	SoundEffect(int tone) {
		this.tone = tone;
	}
}
