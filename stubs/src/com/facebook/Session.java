/*
 * Stand-in for the Facebook Android SDK 3.x Session (a sign-in service that no registry serves at
 * this API). There is no network login here: a session opens for the stand-in user (Graph's "me")
 * and is granted every permission it asks for. As with the SDK, state changes reach the status
 * callbacks later on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    /** Told of every state change of the session it is added to. */
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** Permissions to add to an open session. */
    public static class NewPermissionsRequest {

        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Gives the open active session, whose state the callback then hears; else, when login UI is
     * allowed, the stand-in user signs in to a new active session with the basic permission.
     * Without login UI there is no cached login to reopen, so it gives null.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (activeSession != null && activeSession.isOpened()) {
            activeSession.tell(callback);
            return activeSession;
        }
        if (!allowLoginUI) {
            return null;
        }
        activeSession = new Session();
        activeSession.addCallback(callback);
        activeSession.permissions.add("public_profile");
        activeSession.changeState(SessionState.OPENED);
        return activeSession;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public final void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** The user grants what is asked; the token then counts as updated. */
    public final void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not opened.");
        }
        if (!permissions.containsAll(request.permissions)) {
            for (String permission : request.permissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
            changeState(SessionState.OPENED_TOKEN_UPDATED);
        }
    }

    /** The stand-in starts no login activity, so no activity result is ever its own. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Adds the callback and tells it alone of the present state. */
    private void tell(final StatusCallback callback) {
        if (callback == null) {
            return;
        }
        addCallback(callback);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, state, null);
            }
        });
    }

    private void changeState(final SessionState newState) {
        state = newState;
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }
}
