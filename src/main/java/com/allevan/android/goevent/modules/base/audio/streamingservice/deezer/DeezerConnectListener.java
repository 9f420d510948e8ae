package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.app.Activity;
import android.view.View;

import com.allevan.android.goevent.modules.base.audio.StreamingServiceCallback;

/**
 * Connects to Deezer on a click. The audio module is not part of this project.
 */
public class DeezerConnectListener implements View.OnClickListener {

    public DeezerConnectListener(Activity activity, StreamingServiceCallback callback) {
    }

    @Override
    public void onClick(View view) {
    }
}
