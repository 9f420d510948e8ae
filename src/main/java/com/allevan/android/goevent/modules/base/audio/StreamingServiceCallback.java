package com.allevan.android.goevent.modules.base.audio;

/**
 * Told when a streaming service connects. The audio module is not part of this project.
 */
public interface StreamingServiceCallback {
}
