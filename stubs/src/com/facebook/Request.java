/*
 * Stand-in for the Facebook Android SDK 3.x Request: one Graph API request. It is answered by
 * the stand-in user's Graph (see Graph) instead of the network.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** Reads the session's user ("me"); the callback gets null for the user on an error. */
    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted((GraphUser) response.getGraphObject(), response);
                }
            }
        });
    }

    /** Sends the request on the calling thread and gives its response. */
    public final Response executeAndWait() {
        return Graph.answer(session, graphPath, parameters, httpMethod);
    }
}
