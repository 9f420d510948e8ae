package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The audio module's service; the audio module is not part of this project.
 */
public class SoundcloudService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
