/*
 * Runs the music recommender's intro, loading and results fragments inside the hosting activity.
 * Before each test, reflection clears the Facebook SDK's active session and Graph edges.
 * AsyncTasks run inline, and the main looper is idled after clicks, so each step settles before
 * the assertions run. Favorites added through FavoritesManager and rows inserted straight into the
 * schedule database supply the recommendations. The tests read the source checkboxes, the Go
 * button's text and enabled state, the class of the hosted fragment, and the shared preference
 * flags the flow writes.
 */
package com.allevan.android.goevent.modules.recommender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.config.DetailConfig;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.FavoritesManager;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.livewire.R;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

public class MusicRecommenderTest extends AppTestCase {

    /**
     * The application context is shared by the favorites, database and preference helpers the
     * tests touch.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Running this before every test stops a session or a posted like in one test from leaking
        // into the next.
        resetFacebook();
    }

    /** runs tasks at once; the stand-in Facebook keeps its session and Graph for the process, as Facebook would */
    public static void resetFacebook() throws Exception {
        // With Runnable::run as the executor, each paused AsyncTask runs on the calling thread as
        // soon as it is executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Field session = Session.class.getDeclaredField("activeSession");
        session.setAccessible(true);
        // activeSession is static, so set takes null as its receiver; null here means no session
        // exists.
        session.set(null, null);
        // EDGES is a static map, so clearing it drops what earlier tests stored, such as the music
        // like posted in the results test.
        Field edges = Class.forName("com.facebook.Graph").getDeclaredField("EDGES");
        edges.setAccessible(true);
        ((Map<?, ?>) edges.get(null)).clear();
    }

    /** the recommender as the "musicrecommender" link hosts it */
    private GCOneFragmentActivity open(Class<?> fragmentClass) {
        Intent intent = new Intent(app, GOOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_CLASS, fragmentClass)
                .putExtra(GCOneFragmentActivity.EXTRA_ARGS, Bundle.EMPTY);
        return Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void favorite(int type, int id) {
        FavoritesManager.getInstance(app).toggle(type, id);
    }

    @Test
    public void introChoosesSourcesAndGoOpensTheLoadingStep() {
        // One favorite makes the favorites box start enabled; the session test adds none and
        // expects it disabled.
        favorite(2, 1);
        GCOneFragmentActivity activity = open(MusicRecommenderIntroFragment.class);
        CheckBox favorites = (CheckBox) activity.findViewById(R.id.check_favorites);
        CheckBox facebook = (CheckBox) activity.findViewById(R.id.check_facebook);
        Button go = (Button) activity.findViewById(R.id.btn_mr);
        assertTrue(favorites.isChecked() && favorites.isEnabled() && facebook.isChecked());
        assertEquals("Choose sources", go.getText().toString());

        // The first tap does not go on: it shows the mode bubble and relabels the button "Go!".
        click(activity, R.id.btn_mr);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bubble_select_mode).getVisibility());
        assertEquals("Go!", go.getText().toString());
        facebook.setChecked(false);
        favorites.setChecked(false);
        // With neither source checked, Go is disabled; checking either source enables it again.
        assertFalse(go.isEnabled());
        favorites.setChecked(true);
        assertTrue(go.isEnabled());

        // a tap beside the bubble takes Go back to its first step
        ((View) go.getParent()).performClick();
        assertEquals("Choose sources", go.getText().toString());

        click(activity, R.id.btn_mr);
        // The second tap on Go swaps in the loading fragment and stores the intro-seen flag
        // checked below.
        go.performClick();
        assertTrue(activity.getFragment() instanceof MusicRecommenderLoadingFragment);
        assertTrue(app.getSharedPreferences("goevent", 0).getBoolean(PreferenceKeys.getIntroSeenKey(), false));
    }

    @Test
    public void facebookWithoutSessionAsksForLoginFirst() {
        GCOneFragmentActivity activity = open(MusicRecommenderIntroFragment.class);
        // With no favorites the box is disabled, so Facebook is the only source and Go needs a
        // session.
        assertFalse(((CheckBox) activity.findViewById(R.id.check_favorites)).isEnabled());
        click(activity, R.id.btn_mr);
        // This tap is not followed by idling, so the state right after the login request can be
        // checked first.
        activity.findViewById(R.id.btn_mr).performClick();

        // the login opens the session; the recommender goes on once it is open
        assertNotNull(Session.getActiveSession());
        assertTrue(activity.getFragment() instanceof MusicRecommenderIntroFragment);
        // Idling lets the session finish opening; the recommender then moves straight to the
        // results fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Session.getActiveSession().isOpened());
        assertTrue(activity.getFragment() instanceof MusicRecommenderResultsFragment);
    }

    @Test
    public void resultsShowMatchesUnderHeadersFromTheirSources() {
        SQLiteDatabase schedule = DatabaseHelper.getInstance(app).getDatabase();
        // The styles differ in case ('Rock' and 'rock'). Artist 4 is linked to event 7 through
        // show 70, whose object_type 0 pairs with the event's id.
        schedule.execSQL("INSERT INTO Artists (_id, title, style) VALUES (1, 'Stone Age', 'Rock'), (2, 'The Kicks', 'rock'), "
                + "(3, 'Blue Notes', 'Jazz'), (4, 'Sax Club', 'Jazz')");
        schedule.execSQL("INSERT INTO Events (_id, title) VALUES (7, 'Jazz Night')");
        schedule.execSQL("INSERT INTO Shows (_id, object_type, object_id) VALUES (70, 0, 7)");
        schedule.execSQL("INSERT INTO Performances (show_id, artist_id) VALUES (70, 4)");
        favorite(2, 1);
        favorite(0, 7);

        GCOneFragmentActivity activity = open(MusicRecommenderIntroFragment.class);
        // Passing true for allowLoginUI opens a session. The publish permission then lets the
        // request below POST a like to me/music, and executeAndWait finishes before returning.
        Session session = Session.openActiveSession(activity, true, null);
        session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList("publish_actions")));
        Bundle like = new Bundle();
        // The liked name is upper case while the artist title is "The Kicks", so the test expects
        // matching to ignore case.
        like.putString("name", "THE KICKS");
        new Request(session, "me/music", like, HttpMethod.POST, null).executeAndWait();

        // The first tap shows the bubble and the second one starts; because tasks run inline and
        // the looper is idled, the results are in place after this.
        click(activity, R.id.btn_mr);
        click(activity, R.id.btn_mr);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // A layout pass gives the ListView a size so it creates child rows; without it
        // getChildCount would be 0.
        list.layout(0, 0, 480, 800);
        // Two rows are expected: The Kicks under a perfect-match header with no subtitle, and Sax
        // Club under an other-match header naming its reason. Stone Age and Blue Notes are not
        // among them.
        assertEquals(2, list.getChildCount());
        ListCellView perfect = (ListCellView) list.getChildAt(0);
        ListCellView other = (ListCellView) list.getChildAt(1);
        assertEquals("The Kicks", perfect.getTitleView().getText().toString());
        // Each cell's first child is taken to be the section header, which holds the count and the
        // kind of match.
        assertEquals("1 perfect match", ((TextView) perfect.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, perfect.getSubtitleView().getVisibility());
        assertEquals("Sax Club", other.getTitleView().getText().toString());
        assertEquals("1 other match", ((TextView) other.getChildAt(0)).getText().toString());
        assertEquals("Because you like Jazz Night", other.getSubtitleView().getText().toString());
        assertTrue(app.getSharedPreferences("goevent", 0).getBoolean(PreferenceKeys.getMusicRecommenderHasResultsKey(), false));

        // a tap opens that item's detail
        list.performItemClick(perfect, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail screen is expected to be the one DetailConfig gives for type 2, with the
        // tapped artist's id 2 in its arguments.
        assertEquals(DetailConfig.detailFor(2), detail.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertEquals(2, detail.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));

        click(activity, R.id.action_bar_refresh);
        // Refresh sends the flow back to the intro step.
        assertTrue(activity.getFragment() instanceof MusicRecommenderIntroFragment);
    }
}
