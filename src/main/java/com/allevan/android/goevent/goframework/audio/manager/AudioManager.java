package com.allevan.android.goevent.goframework.audio.manager;

/**
 * The audio player's manager. The audio module is not part of this project.
 */
public class AudioManager {

    public boolean isConnected() {
        return false;
    }
}
