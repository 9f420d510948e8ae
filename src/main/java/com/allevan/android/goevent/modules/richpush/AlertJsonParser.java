package com.allevan.android.goevent.modules.richpush;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a JSON list of push alerts.
 *
 */
public final class AlertJsonParser {

    public static ArrayList<GMAlertItem>
    parseAlerts(InputStream inputStream) {
        final ArrayList<GMAlertItem> gmAlertItems = new ArrayList<>();

        try {
            // Read the JSON data.
            final JSONArray alerts = new JSONArray(AppUtils.fromInputStream(inputStream));

            // package the JSON data into an object list.
            for (int i = 0; i < alerts.length(); i++) {
                final JSONObject alertJSONObject = (JSONObject) alerts.get(i);

                // Reading the raw values using the JSON parser.

                // alert ID.
                final long pk = alertJSONObject.getLong("pk");

                // alert golink.
                final String golink = alertJSONObject.getString("golink");

                // alert target.
                final long target = Long.parseLong(alertJSONObject.getString("target"));
                final Date date = QueryHelper.parseDate(alertJSONObject.getString("date"));

                // alert text.
                final JSONArray textJSONArray = alertJSONObject.getJSONArray("pushtexti18n_set");

                if (textJSONArray.length() > 0) {
                    final JSONObject textJSON = textJSONArray.getJSONObject(0);
                    final String message = textJSON.getString("message");
                    final String extraMessage = textJSON.getString("extra_message");

                    gmAlertItems.add(new GMAlertItem(pk, golink, target, message, extraMessage, date.getTime()));
                }
            }

        } catch (JSONException e) {
            // The signature declares no checked exception, so it is rethrown unchecked.
            throw AlertJsonParser.<RuntimeException>rethrow(e);
        }

        return gmAlertItems;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
