/*
 * Drives the Facebook share screen in Robolectric, from the intent built by
 * FacebookShareFragment.newIntent hosted in GOOneFragmentActivity through to the posted feed item.
 * It first checks the fields the screen shows from the intent. It then idles the main looper so
 * the queued session work runs, types a message, clicks share, and idles again before reading the
 * toast. Finally it queries me/feed through the same session to see what was posted. Each idle
 * must come before the assertions that follow it, since those callbacks run only when the looper
 * is idled.
 */
package com.allevan.android.goevent.goframework.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderTest;
import com.allevan.android.livewire.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FacebookShareFragmentTest extends AppTestCase {

    /**
     * Reads the text of the latest toast through the standard toast layout's text view; if no
     * toast has been shown, getLatestToast gives null and this throws.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void sharePostsTheMessageToTheFeedAndCloses() throws Exception {
        // Runs the Facebook reset helper kept in MusicRecommenderTest before any activity is
        // built, so the session state starts from that helper's setup.
        MusicRecommenderTest.resetFacebook();
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, FacebookShareFragment.newIntent(app,
                "The Kicks", "<b>Live</b> tonight", "Rock from Leeds", "http://example.com/kicks", "file:///kicks.png")).setup().get();
        assertEquals("The Kicks", ((TextView) activity.findViewById(R.id.facebook_title)).getText().toString());
        // The caption is passed as HTML and shown with its tags stripped: "<b>Live</b> tonight"
        // becomes "Live tonight".
        assertEquals("Live tonight", ((TextView) activity.findViewById(R.id.facebook_caption)).getText().toString());
        assertEquals("Rock from Leeds", ((TextView) activity.findViewById(R.id.facebook_description)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.facebook_image).getVisibility());

        // the session opens with the publishing permission, and the user's picture shows
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertEquals("100001", ((ProfilePictureView) activity.findViewById(R.id.facebook_profile)).getProfileId());
        assertEquals("Connected to Facebook", toast());

        ((EditText) activity.findViewById(R.id.facebook_message_value)).setText("See you there");
        activity.findViewById(R.id.facebook_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shared on Facebook", toast());
        assertTrue(activity.isFinishing());
        // Reads the feed back with a GET on me/feed. Exactly one item means the click posted once,
        // and it carries both the typed message and the link from the intent.
        JSONObject feed = new Request(Session.getActiveSession(), "me/feed", null, HttpMethod.GET, null).executeAndWait()
                .getGraphObject().getInnerJSONObject();
        assertEquals(1, feed.getJSONArray("data").length());
        JSONObject post = feed.getJSONArray("data").getJSONObject(0);
        assertEquals("See you there", post.getString("message"));
        assertEquals("http://example.com/kicks", post.getString("link"));
    }
}
