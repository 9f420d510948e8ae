package com.allevan.android.goevent.modules.videoatlaunch;

import android.app.Activity;

/**
 * Plays the teaser video. The video module is not part of this project.
 */
public class VideoPlayerActivity extends Activity {
}
