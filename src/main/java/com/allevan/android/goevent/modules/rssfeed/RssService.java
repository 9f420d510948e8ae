/*
 * Handles each sync intent in the background. It reports a start status, builds the parser for the
 * FEED_TYPE extra, downloads the feed key URL with the service's HTTP client, and hands the body
 * to the parser, which writes the items through the content resolver. The outcome returns through
 * the optional ResultReceiver: either a result carrying the new-item count or an error with a
 * description. Non-200 responses and every thrown error are also logged to Analytics.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.Analytics;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * This Service retrieves the rss feed and stores its items through the content resolver.
 *
 */
public class RssService
        extends GCSyncService {

    private final static String TAG = RssService.class.getSimpleName();

    public RssService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final ResultReceiver statusReceiver =
                intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

        if (statusReceiver != null) {
            statusReceiver.send(48879, Bundle.EMPTY);
        }

        final RssFeedType rssFeedType =
                (RssFeedType) intent.getSerializableExtra("com.allevan.android.goevent.extra.FEED_TYPE");

        try {
            final RssParser rssParser = rssFeedType.createParser(getApplicationContext());
            final String requestFeed = rssParser.getFeedKey();
            final HttpClient client = getHttpClient();
            final HttpGet get = new HttpGet(requestFeed);
            final HttpResponse response = client.execute(get);

            final int code = response.getStatusLine().getStatusCode();
            // Any status other than 200 is treated as an error, and the body is not parsed.
            if (code != 200) {
                Analytics.getInstance(this).logError("Rss Service - HTTP response - " + code);
                final Bundle errorBundle = new Bundle();
                errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION",
                        "Http error " + code);

                if (statusReceiver != null) {
                    statusReceiver.send(57005, errorBundle);
                }
                return;
            }

            final int nbNewItems = rssParser.parseAndInsert(
                    response.getEntity().getContent(),
                    getContentResolver());

            if (statusReceiver != null) {
                final Bundle bundle = new Bundle();
                bundle.putInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS", nbNewItems);
                // Sends the count returned by bulkInsert, which RssListFragment reads back under
                // the same key in onCreateLoader.
                statusReceiver.send(51966, bundle);
            }
        } catch (final Throwable e) {
            if (statusReceiver != null) {
                Log.e(TAG, "An error occured while retrieving RSS", e);
                final Bundle errorBundle = new Bundle();
                errorBundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION",
                        e.toString());
                statusReceiver.send(57005, errorBundle);
            }

            Analytics.getInstance(this).logError("Rss Service - error - " + e.getMessage());
        }
    }
}
