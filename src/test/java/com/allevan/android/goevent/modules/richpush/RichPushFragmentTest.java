/*
 * Sends push broadcasts to the app, then follows the posted notification's intent through the main
 * launcher activity into the hosted alert fragment, and inspects its WebView. For full alerts, the
 * GMAlertService that the screen starts runs against a ContentServer. The server serves a
 * temporary folder on the port of ServerUrls.ROOT_URL, and the test checks the HTML the WebView
 * received. An empty folder makes the fetch fail, and the screen then shows its error text. A tap
 * on the More link is checked through the Analytics log and the started browser intent.
 */
package com.allevan.android.goevent.modules.richpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.util.ServerUrls;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.allevan.android.livewire.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** A push message reaches the app as the push service sends it; its notification opens it. */
public class RichPushFragmentTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private WebView receivePush(String id, String type, String message) {
        // setPackage limits the broadcast to the app's own receivers. The type extra is "0" for a
        // short message and "1" for a full alert in these tests.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("id", id).putExtra("type", type).putExtra("message", message));
        // Idling runs the receiver's queued work, so the notification is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Each test sends one push, so the first posted notification is the one just sent.
        assertEquals(message, shadowOf(posted.get(0)).getContentText());

        // The saved intent of the notification's PendingIntent is what a tap would fire.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Earlier started services are cleared, so the next one fetch reads is the alert service
        // started after this point.
        shadowOf(app).clearStartedServices();
        GOMainMobileActivity launcher = Robolectric.buildActivity(GOMainMobileActivity.class, tap).setup().get();
        // The launcher forwards to the hosting activity; building from its next started intent
        // reproduces that hop.
        GOOneFragmentActivity host = Robolectric.buildActivity(GOOneFragmentActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        return (WebView) host.getFragment().getView().findViewById(R.id.alert_content);
    }

    /** Run the alert service that the screen started, against a content server serving folder */
    private String fetch(WebView content, Path folder) throws Exception {
        // The server listens on the port of ROOT_URL so the service's requests reach it.
        ContentServer server = ContentServer.start(folder, URI.create(ServerUrls.ROOT_URL).getPort());
        try {
            // handleIntent runs the service's work on the test thread, so the fetch is done when
            // it returns.
            Robolectric.buildIntentService(GMAlertService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        } finally {
            // Stopping in finally frees the port even when the service throws.
            server.stop();
        }
        // Idling delivers the fetched result to the screen so the WebView's last loaded data is
        // current.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(content).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aShortMessageShowsAsHtml() {
        WebView content = receivePush("3", "0", "Gates open at 5 & 6");
        // The & in the message comes out as &amp;, so the test expects the text to be
        // HTML-escaped.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("<h1>Gates open at 5 &amp; 6</h1>"));
    }

    @Test
    public void aFullAlertShowsTheFetchedAlertAndTracksItsMoreLink() throws Exception {
        Path folder = Files.createTempDirectory("server");
        Files.createDirectories(folder.resolve("alerts"));
        // The file name matches push id 7, and the folder layout gives the alerts/<id>.json path
        // the service is expected to request.
        Files.writeString(folder.resolve("alerts/7.json"), "[{\"pk\": 7, \"golink\": \"http://example.com/line-up\", \"target\": \"1\","
                + " \"date\": \"2025-06-12\", \"pushtexti18n_set\": [{\"message\": \"New act\", \"extra_message\": \"<p>A late addition</p>\"}]}]");

        WebView content = receivePush("7", "1", "Line-up news");
        String html = fetch(content, folder);
        // The expected date is formatted with the same pattern and helper the screen is expected
        // to use.
        String date = DateTimeUtils.format(app, DateFormatPattern.EEdMMMMHHmm, QueryHelper.parseDate("2025-06-12"));
        assertTrue(html, html.contains("<h1>New act</h1>") && html.contains("<p class=\"date\">" + date + "</p>") && html.contains("<p>A late addition</p>")
                && html.contains("<a class=\"button info\" href=\"http://example.com/line-up\">More</a>"));

        // The log is cleared so that entry 0 is the event from the More tap.
        ShadowLog.clear();
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://example.com/line-up");
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("feature_pushinfos/more_clic/http://example.com/line-up"));
        assertEquals("http://example.com/line-up", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFetchErrorShowsTheMessageAndTheErrorText() throws Exception {
        WebView content = receivePush("8", "1", "Line-up news");
        // The folder holds no alerts/8.json, so the fetch fails and the push message is shown with
        // the error text.
        String html = fetch(content, Files.createTempDirectory("server"));
        assertTrue(html, html.contains("<h1>Line-up news</h1>") && html.contains("The details of this alert could not be loaded."));
    }
}
