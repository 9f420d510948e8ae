package com.allevan.android.goevent.goframework.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The application's access to the Facebook session: opening it, for reading or for publishing,
 * and the login of the music recommender, whose listeners wait until the session is ready.
 */
public final class FacebookSession {

    /**
     * The permission that publishing needs.
     */
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

    private static FacebookSession instance;

    private final List<FacebookSessionListener> listeners = new ArrayList<FacebookSessionListener>();

    private FacebookSession() {
    }

    public static FacebookSession getInstance() {
        if (instance == null) {
            instance = new FacebookSession();
        }
        return instance;
    }

    /**
     * Opens the session, with the user's login if needed, or reuses the open one. The callback
     * hears of its state.
     */
    public void open(Activity activity, SessionCallback callback) {
        callback.context = activity.getApplicationContext();
        Session.openActiveSession(activity, true, callback);
    }

    /**
     * Opens the session with the user's login, like open.
     */
    public void requestSession(Activity activity, SessionCallback callback) {
        open(activity, callback);
    }

    /**
     * Makes sure the session is open with the publish permission. When it already is,
     * onSessionOpened is called at once; else the callback gets the state changes.
     */
    public void openForPublish(Activity activity, SessionCallback callback) {
        callback.context = activity.getApplicationContext();
        final Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            Session.openActiveSession(activity, true, callback);
        } else if (session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) {
            callback.onSessionOpened(callback.context);
        } else {
            session.addCallback(callback);
            session.requestNewPublishPermissions(
                    new Session.NewPermissionsRequest(activity, PUBLISH_PERMISSIONS));
        }
    }

    /**
     * Adds the listener, which then hears once the session is ready: now if it is open, else
     * after the login it asks for through onLoginRequested.
     */
    public void login(Activity activity, FacebookSessionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        final Session session = Session.openActiveSession(activity, false, null);
        if (session != null && session.isOpened()) {
            listener.onSessionReady(activity.getApplicationContext(), new Bundle());
        } else {
            listener.onLoginRequested();
        }
    }

    public void removeListener(FacebookSessionListener listener) {
        listeners.remove(listener);
    }

    void notifyListeners(Context context, SessionState state, Exception exception) {
        for (FacebookSessionListener listener : new ArrayList<FacebookSessionListener>(listeners)) {
            if (exception != null || state == SessionState.CLOSED_LOGIN_FAILED) {
                listener.onSessionError(context);
            } else if (state.isOpened()) {
                listener.onSessionReady(context, new Bundle());
            }
        }
    }

    /**
     * Hands an activity result to the active session, for a login that it started.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        final Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
