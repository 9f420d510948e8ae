package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A result receiver that outlives the screen that listens to it: the results go to the
 * listener set last, and are dropped while none is set.
 */
public class GCDetachableResultReceiver extends ResultReceiver {

    private SyncListener listener;

    public GCDetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(SyncListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null)
            listener.onSyncStatus(resultCode, resultData);
    }
}
