package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapActivity;
import com.allevan.android.goevent.modules.html.HtmlContentActivity;
import com.allevan.android.goevent.modules.interactivemap.InteractiveMapFragment;
import com.allevan.android.goevent.modules.videoatlaunch.VideoPlayerActivity;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InternalUrlRouterTest extends AppTestCase {

    /**
     * The application context serves every call that needs no activity; the share link is given a
     * real activity instead, because it starts its chooser itself.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void internalUrlsGiveTheirIntents() {
        // Building and setting up a real activity gives the share link something to start its
        // chooser on, and gives the test a shadow that records the intents it starts.
        Activity activity = Robolectric.buildActivity(GOMainMobileActivity.class).setup().get();
        // Text row 40 backs the html link below; its value '<p>Hi</p>' is expected back as the
        // CONTENT argument.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Texts VALUES (40, 4, '<p>Hi</p>')");
        // Feature links open the generic fragment host, so the target fragment class travels in
        // EXTRA_CLASS rather than as the intent's component.
        assertSame(DiscoverFragment.class, InternalUrlRouter.getIntentForUrl(app, "internal://feature/discover").getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        Intent venue = InternalUrlRouter.getIntentForUrl(app, "internal://venue/3");
        assertSame(VenueScheduleFragment.class, venue.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        // The path segment after the host becomes the numeric venue id inside the args bundle:
        // "venue/3" gives 3.
        assertEquals(3, venue.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getInt("com.allevan.android.goevent.extra.VENUE_ID"));
        Intent html = InternalUrlRouter.getIntentForUrl(app, "internal://html/40");
        assertSame(HtmlContentActivity.class, html.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertEquals("<p>Hi</p>", html.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getString("com.allevan.android.goevent.extra.CONTENT"));
        assertSame(InteractiveMapFragment.class, InternalUrlRouter.getIntentForUrl(app, "internal://simplemap/2").getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        // Google map links carry their id as a plain int extra on the intent, not inside the
        // fragment args bundle.
        assertEquals(5, InternalUrlRouter.getIntentForUrl(app, "internal://googlemap/5").getIntExtra("com.allevan.android.goevent.extra.VENUES_TAG_ID", 0));
        // The simplegooglemap path holds dollar-separated values with percent-encoded text; only
        // the target activity is checked here.
        Intent place = InternalUrlRouter.getIntentForUrl(app, "internal://simplegooglemap/48.5$2.25$Main%20Stage");
        assertEquals(GoogleMapActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("market://details?id=x", InternalUrlRouter.getIntentForUrl(app, "internal://market/details?id=x").getDataString());
        // rateapp ignores its empty path and points the market link at the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), InternalUrlRouter.getIntentForUrl(app, "internal://rateapp/").getDataString());
        assertEquals(VideoPlayerActivity.class.getName(), InternalUrlRouter.getIntentForUrl(app, "internal://teaser/").getComponent().getClassName());

        // Earlier intents recorded during setup would otherwise be returned first; clearing them
        // makes the next read return the share chooser.
        shadowOf(activity).clearNextStartedActivities();
        // Share links return null because the router starts the chooser itself on the activity it
        // was given.
        assertNull(InternalUrlRouter.getIntentForUrl(activity, "internal://shareapp/"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT, which holds the shared text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Livewire: get the app at " + AppInfo.getDefaultUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
        // Unknown hosts and non-internal schemes both come back as null rather than throwing.
        assertNull(InternalUrlRouter.getIntentForUrl(app, "internal://unknown/1"));
        assertNull(InternalUrlRouter.getIntentForUrl(app, "http://example.com"));
    }

    @Test
    public void supportedUrlsAreTheOnesWithATarget() {
        // Only artist 8 exists, so artist/9 is unsupported; Texts row 41 makes html/41 supported
        // while html/42 has no row.
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Artists (_id, title) VALUES (8, 'Band')");
        DatabaseHelper.getInstance(app).getDatabase().execSQL("INSERT INTO Texts VALUES (41, 5, 'x')");
        assertTrue(InternalUrlRouter.isSupportedInternalUrl(app, "internal://artist/8"));
        assertFalse(InternalUrlRouter.isSupportedInternalUrl(app, "internal://artist/9"));
        // A non-numeric id is unsupported.
        assertFalse(InternalUrlRouter.isSupportedInternalUrl(app, "internal://event/x"));
        assertTrue(InternalUrlRouter.isSupportedInternalUrl(app, "internal://html/41"));
        assertFalse(InternalUrlRouter.isSupportedInternalUrl(app, "internal://html/42"));
        // Feature names are checked by name: maps is supported, rss is not.
        assertTrue(InternalUrlRouter.isSupportedInternalUrl(app, "internal://feature/maps"));
        assertFalse(InternalUrlRouter.isSupportedInternalUrl(app, "internal://feature/rss"));
        // A link with no id, such as teaser, needs no database row to be supported.
        assertTrue(InternalUrlRouter.isSupportedInternalUrl(app, "internal://teaser/"));
    }

    @Test
    public void webLinksOpenOutsideOrThroughTheRouter() {
        Activity activity = Robolectric.buildActivity(GOMainMobileActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        // The WebView is built on the activity, so the intents the client starts are recorded by
        // that activity's shadow.
        WebView view = new WebView(activity);
        ExternalLinkWebViewClient client = new ExternalLinkWebViewClient();
        // Internal links are consumed (true) and routed, so the router's Discover intent is the
        // one the activity starts.
        assertTrue(client.shouldOverrideUrlLoading(view, "internal://feature/discover"));
        assertSame(DiscoverFragment.class, shadowOf(activity).getNextStartedActivity().getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        // Each of these is handed to the system as an ACTION_VIEW intent whose data is the url
        // unchanged.
        for (String url : new String[] { "tel:123", "sms:123", "https://example.com/" }) {
            client.shouldOverrideUrlLoading(view, url);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(url, opened.getDataString());
        }
        // A mailto link instead opens a prefilled mail intent; the test checks its subject and
        // that its body includes the app's name and version.
        client.shouldOverrideUrlLoading(view, "mailto:support@helpdesk.example");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("Livewire (Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("goevent: 6.8.2"));
        // isExternalUrl is static, so it can classify a url without a WebView.
        assertTrue(ExternalLinkWebViewClient.isExternalUrl("mailto:a@b.c"));
        assertFalse(ExternalLinkWebViewClient.isExternalUrl("internal://feature/maps"));
    }
}
