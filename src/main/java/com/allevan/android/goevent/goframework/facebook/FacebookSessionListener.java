package com.allevan.android.goevent.goframework.facebook;

import android.content.Context;
import android.os.Bundle;

/**
 * Told by FacebookSession.login how the session turned out: ready to use, failed, or in need of
 * the user's login first.
 */
public interface FacebookSessionListener {

    void onSessionReady(Context context, Bundle extras);

    void onSessionError(Context context);

    void onLoginRequested();
}
