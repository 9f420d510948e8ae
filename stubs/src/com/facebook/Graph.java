/*
 * Part of the Facebook SDK 3.x stand-in: the Graph API of the stand-in user, kept in memory.
 * GET "me" gives the user; a POST to an edge ("me/feed") keeps the posted fields as a new object
 * and answers its id; GET on an edge gives the objects kept there as "data". Requests need an
 * open session, and posts the "publish_actions" permission, as on Facebook.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class Graph {

    static final String USER_ID = "100001";

    private static final Map<String, JSONArray> EDGES = new HashMap<String, JSONArray>();
    private static int lastId;

    private Graph() {
    }

    static synchronized Response answer(Session session, String graphPath, Bundle parameters, HttpMethod method) {
        if (session == null || !session.isOpened()) {
            return error(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION);
        }
        final String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        final JSONObject result = new JSONObject();
        try {
            if (method == HttpMethod.POST) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return error(FacebookRequestError.Category.PERMISSION);
                }
                final JSONObject object = new JSONObject();
                if (parameters != null) {
                    for (String key : parameters.keySet()) {
                        object.put(key, String.valueOf(parameters.get(key)));
                    }
                }
                object.put("id", USER_ID + "_" + (++lastId));
                edge(path).put(object);
                result.put("id", object.getString("id"));
            } else if ("me".equals(path)) {
                result.put("id", USER_ID);
                result.put("name", "Stand-in User");
            } else {
                result.put("data", new JSONArray(edge(path).toString()));
            }
        } catch (JSONException e) {
            return error(FacebookRequestError.Category.CLIENT);
        }
        return new Response(new JsonObject(result), null);
    }

    private static JSONArray edge(String path) {
        JSONArray objects = EDGES.get(path);
        if (objects == null) {
            objects = new JSONArray();
            EDGES.put(path, objects);
        }
        return objects;
    }

    private static Response error(FacebookRequestError.Category category) {
        return new Response(null, new FacebookRequestError(category));
    }

    /** A Graph object over its JSON. */
    private static final class JsonObject implements GraphUser {

        private final JSONObject json;

        JsonObject(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }

        @Override
        public String getId() {
            return json.optString("id", null);
        }
    }
}
