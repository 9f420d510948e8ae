package com.allevan.android.goevent.goframework.facebook;

import android.app.Activity;
import android.content.Context;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

/**
 * Receives the state changes of the Facebook session. An opened session or an updated token goes
 * to onSessionStateChanged, a failure to onSessionFailed and a closed session to
 * onSessionClosed; FacebookSession calls onSessionOpened when the session is already open with
 * the permission asked. The recommender's names onSessionOpened(Context, Session), onError and
 * onClose are reached through the first three. The listeners of FacebookSession hear of the same
 * changes.
 */
public abstract class SessionCallback implements Session.StatusCallback {

    private final FacebookSession facebookSession;

    /**
     * The context the callbacks get; FacebookSession sets it when the callback is handed over.
     */
    Context context;

    public SessionCallback(FacebookSession facebookSession) {
        this.facebookSession = facebookSession;
    }

    @Override
    public final void call(Session session, SessionState state, Exception exception) {
        if (exception != null || state == SessionState.CLOSED_LOGIN_FAILED) {
            onSessionFailed(context);
        } else if (state.isOpened()) {
            onSessionStateChanged(context, session);
        } else if (state.isClosed()) {
            onSessionClosed(context);
        }
        facebookSession.notifyListeners(context, state, exception);
    }

    public void onSessionStateChanged(Context context, Session session) {
        onSessionOpened(context, session);
    }

    public void onSessionOpened(Context context) {
    }

    public void onSessionFailed(Context context) {
        onError(context);
    }

    public void onSessionClosed(Context context) {
        onClose(context);
    }

    public void onSessionOpened(Context context, Session session) {
    }

    public void onError(Context context) {
    }

    public void onClose(Context context) {
    }

    public void onCancel(Context context) {
    }

    /**
     * True when the session holds all the permissions; else they are asked for as new publish
     * permissions, and the updated session comes back through onSessionStateChanged.
     */
    protected final boolean checkPermissions(Activity activity, Session session, List<String> permissions) {
        if (session.getPermissions().containsAll(permissions)) {
            return true;
        }
        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, permissions));
        return false;
    }
}
