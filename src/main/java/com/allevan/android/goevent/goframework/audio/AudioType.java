package com.allevan.android.goevent.goframework.audio;

/**
 * The kinds of audio sources.
 */
public enum AudioType {
    AudioTypePlaylist,
    AudioTypeSoundcloud,
    AudioTypeDeezerLive,
    AudioTypeDeezerArtistLive,
    AudioTypeDeezerPlaylist
}
