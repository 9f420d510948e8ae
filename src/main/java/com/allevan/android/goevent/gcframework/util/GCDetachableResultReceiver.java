package com.allevan.android.goevent.gcframework.util;

import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A result receiver that outlives the screen that listens to it.
 */
public class GCDetachableResultReceiver extends ResultReceiver {

    public GCDetachableResultReceiver(Handler handler) {
        super(handler);
    }
}
