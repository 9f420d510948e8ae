/*
 * Fetches the alert JSON for one push id and returns the parsed alerts to the caller through the
 * intent's ResultReceiver, without storing them. Without a receiver the intent is dropped before
 * any request is made. The receiver gets 48879 before the request. It then gets either 51966 with
 * the alert list under the ITEM key, or 57005 with the exception text.
 */
package com.allevan.android.goevent.modules.richpush;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.util.ServerUrls;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.IOException;

/**
 * This Service retrieves the alerts of one push from the content server.
 *
 */
public class GMAlertService
        extends GCSyncService {

    private final static String TAG = GMAlertService.class.getSimpleName();

    /**
     * The alert JSON of a push, by its id.
     */
    private final static String ALERT_URL_FORMAT = ServerUrls.ROOT_URL + "alerts/%s.json";

    public GMAlertService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final ResultReceiver statusReceiver =
                intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

        // Results travel back only through the receiver, so with no receiver there is nothing to
        // fetch for.
        if (statusReceiver == null) {
            return;
        }

        statusReceiver.send(48879, Bundle.EMPTY);

        try {
            // The push id from the extra goes into the path as is; an id of 42 requests
            // "alerts/42.json" under the root URL.
            final String url = String.format(ALERT_URL_FORMAT, intent.getStringExtra("com.allevan.android.goevent.gcm.ID"));
            final HttpResponse response = getHttpClient().execute(new HttpGet(url));

            final int code = response.getStatusLine().getStatusCode();
            // A non-200 status becomes an IOException so that it reaches the same error reply as
            // other failures.
            if (code != 200) {
                throw new IOException("Http error " + code);
            }

            final Bundle bundle = new Bundle();
            // The parsed list is stored as a parcelable ArrayList, which GMAlertItem's Parcelable
            // support makes possible.
            bundle.putParcelableArrayList("com.allevan.android.goevent.gcm.ITEM",
                    AlertJsonParser.parseAlerts(response.getEntity().getContent()));
            statusReceiver.send(51966, bundle);
        } catch (final Exception e) {
            Log.e(TAG, "An error occured while retrieving the alerts", e);
            final Bundle errorBundle = new Bundle();
            errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", e.toString());
            statusReceiver.send(57005, errorBundle);
        }
    }
}
