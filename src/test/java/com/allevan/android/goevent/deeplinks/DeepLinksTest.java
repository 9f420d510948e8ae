/*
 * Checks how DeepLinks turns a link string into a target. resolveLink gives a fragment class with
 * its argument bundle, and createActivityIntent gives an Intent. A link whose data or settings are
 * missing falls back to FallbackFragment, and a link with nothing to open gives null. Each test
 * seeds the database with SQL, then checks how the results change as configuration rows are added.
 * One test opens a resolved target in a real host activity.
 */
package com.allevan.android.goevent.deeplinks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.FallbackFragment;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.TabsFragment;
import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.ar.AugmentedRealityFragment;
import com.allevan.android.goevent.modules.base.audio.player.AudioPlayerFragment;
import com.allevan.android.goevent.modules.base.audio.streamingservice.shoutcast.ShoutcastFragment;
import com.allevan.android.goevent.modules.base.maplist.MapListFragment;
import com.allevan.android.goevent.modules.base.schedule.shows.ShowListFragment;
import com.allevan.android.goevent.modules.base.social.facebook.FacebookFragment;
import com.allevan.android.goevent.modules.base.social.instagram.InstagramFragment;
import com.allevan.android.goevent.modules.base.social.twitter.TwitterFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapActivity;
import com.allevan.android.goevent.modules.html.HtmlContentActivity;
import com.allevan.android.goevent.modules.html.HtmlListFragment;
import com.allevan.android.goevent.modules.musicquiz.MusicQuizFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderIntroFragment;
import com.allevan.android.goevent.modules.recommender.MusicRecommenderResultsFragment;
import com.allevan.android.goevent.modules.rssfeed.RssFeedType;
import com.allevan.android.goevent.modules.timeline.TimelineActivity;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DeepLinksTest extends AppTestCase {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Rows are written straight into the database, then StringResources and FeatureFlags re-read
     * it, so links resolved afterwards see the new texts and configuration; a refresh before the
     * insert would miss the rows.
     */
    private void data(String sql) {
        DatabaseHelper.getInstance(app).getDatabase().execSQL(sql);
        StringResources.getInstance(app).refresh(app);
        FeatureFlags.getInstance(app).initialize(app);
    }

    @Test
    public void linksResolveToTheirScreensAndArguments() {
        data("INSERT INTO Texts VALUES (10, 0, '1,2'), (11, 0, '3'), (12, 0, '4,5')");
        // Each Texts row holds a comma list of tag ids: E:11 gives the exclude tags {3}, R:12 the
        // restricted tags {4, 5}, and text 10 the filter tags {1, 2}.
        Bundle tags = DeepLinks.resolveLink(app, "shows/F:10|E:11|R:12|X:10|F").arguments;
        assertSame(ShowListFragment.class, DeepLinks.resolveLink(app, "shows").fragmentClass);
        assertArrayEquals(new int[] { 1, 2 }, tags.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"));
        assertArrayEquals(new int[] { 3 }, tags.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"));
        assertArrayEquals(new int[] { 4, 5 }, tags.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"));
        // There are three keys in all: the X:10 part and the trailing bare F add no argument of
        // their own.
        assertEquals(3, tags.size());

        assertEquals(RssFeedType.GO_MANAGER_NEWS, DeepLinks.resolveLink(app, "news").arguments.getSerializable("com.allevan.android.goevent.extra.FEED_TYPE"));
        assertEquals(7, DeepLinks.resolveLink(app, "html/7").arguments.getInt("com.allevan.android.goevent.extra.ID"));
        assertSame(HtmlContentActivity.class, DeepLinks.resolveLink(app, "html/7").fragmentClass);
        // The list id expected here is 1, not the 9 written in the link.
        assertEquals(1, DeepLinks.resolveLink(app, "infos/9").arguments.getInt("com.allevan.android.goevent.extra.LIST_ID"));
        assertSame(HtmlListFragment.class, DeepLinks.resolveLink(app, "htmllist/3").fragmentClass);
        // A known link with no id, or on the next line a non-numeric id, falls back to
        // FallbackFragment, while an unknown link resolves to null.
        assertSame(FallbackFragment.class, DeepLinks.resolveLink(app, "html").fragmentClass);
        assertSame(FallbackFragment.class, DeepLinks.resolveLink(app, "htmllist/x").fragmentClass);
        assertNull(DeepLinks.resolveLink(app, "unknown"));

        assertSame(MusicRecommenderIntroFragment.class, DeepLinks.resolveLink(app, "musicrecommender").fragmentClass);
        // commit writes synchronously, so the next resolve already reads the flag and switches
        // from the intro screen to the results screen.
        app.getSharedPreferences("goevent", 0).edit().putBoolean(PreferenceKeys.getMusicRecommenderHasResultsKey(), true).commit();
        assertSame(MusicRecommenderResultsFragment.class, DeepLinks.resolveLink(app, "musicrecommender").fragmentClass);

        // The quiz link resolves to null both before and after its URL is configured.
        assertNull(DeepLinks.resolveLink(app, "quizaudio"));
        data("INSERT INTO AppConfiguration VALUES ('music_quiz_url', 'http://www.deezer.com/live/3')");
        assertNull(DeepLinks.resolveLink(app, "quizaudio"));
    }

    @Test
    public void mapsAndNetworkLinksCountWhatTheyHave() {
        // Text 20101 lists two Stages entries and text 30 a Stage entry carrying 14 plus a Plan
        // entry; "maps" points at list 20101 and names its metrics view "/maps".
        data("INSERT INTO Texts VALUES (20101, 0, 'Stages:12/G/Main,13/G/Tent'), (30, 0, 'Stage:14/G/Main;Plan:2/M/Site')");
        IntentTarget list = DeepLinks.resolveLink(app, "maps");
        assertSame(MapListFragment.class, list.fragmentClass);
        assertEquals("/maps", list.arguments.getString("com.allevan.android.goevent.fragment.METRICS_NAME"));
        assertEquals(20101, list.arguments.getInt("com.allevan.android.goevent.fragment.PARTIAL_LIST_ID"));
        // Without configuration, a map link by id, a non-numeric id, an empty id and the network
        // link all fall back.
        assertSame(FallbackFragment.class, DeepLinks.resolveLink(app, "maps/30").fragmentClass);
        assertSame(FallbackFragment.class, DeepLinks.resolveLink(app, "maps/x").fragmentClass);
        assertSame(FallbackFragment.class, DeepLinks.resolveLink(app, "maps/").fragmentClass);
        assertSame(FallbackFragment.class, DeepLinks.resolveLink(app, "network").fragmentClass);

        data("INSERT INTO AppConfiguration VALUES ('schedule_venue_with_coordinates', '1'), ('facebook_url', 'http://fb.example/x')");
        // With venue coordinates on, maps/30 has no fragment target; it becomes an activity Intent
        // whose venue tag is 14, taken from text 30's Stage entry.
        assertNull(DeepLinks.resolveLink(app, "maps/30"));
        assertEquals(14, DeepLinks.createActivityIntent(app, "maps/30").getIntExtra("com.allevan.android.goevent.extra.VENUES_TAG_ID", 0));
        // With a single social URL set, network opens that one screen directly rather than tabs.
        assertSame(FacebookFragment.class, DeepLinks.resolveLink(app, "network").fragmentClass);

        data("INSERT INTO AppConfiguration VALUES ('twitter_search', 'fest'), ('instagram_url', 'http://ig.example/x')");
        // With three services set, network becomes a tabs fragment whose titles and fragment
        // classes line up index by index in the order asserted.
        Bundle tabs = DeepLinks.resolveLink(app, "network").arguments;
        assertArrayEquals(new String[] { "Twitter", "Facebook", "Instagram" }, tabs.getStringArray(TabsFragment.ARG_TITLES));
        assertArrayEquals(new Class<?>[] { TwitterFragment.class, FacebookFragment.class, InstagramFragment.class }, (Class<?>[]) tabs.getSerializable(TabsFragment.ARG_CLASSES));
    }

    @Test
    public void activityLinksBuildTheirIntents() {
        // The playlist link has no Intent until its URL is configured.
        assertNull(DeepLinks.createActivityIntent(app, "playlist"));
        data("INSERT INTO AppConfiguration VALUES ('playlist_url', 'https://soundcloud.com/fest/sets/a'), ('radio_url', 'http://radio.example/live.pls')");
        Intent playlist = DeepLinks.createActivityIntent(app, "playlist");
        // Fragment screens are hosted in a one-fragment activity that reads the class from
        // EXTRA_CLASS and the arguments from the EXTRA_ARGS bundle.
        assertEquals(GOBlurModalOneFragmentActivity.class.getName(), playlist.getComponent().getClassName());
        assertSame(AudioPlayerFragment.class, playlist.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertEquals(AudioType.AudioTypeSoundcloud, playlist.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE"));
        assertSame(ShoutcastFragment.class, DeepLinks.createActivityIntent(app, "radio").getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertSame(AugmentedRealityFragment.class, DeepLinks.createActivityIntent(app, "augmentedreality").getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertEquals(TimelineActivity.class.getName(), DeepLinks.createActivityIntent(app, "timetable").getComponent().getClassName());
        Intent url = DeepLinks.createActivityIntent(app, "url/www.example.com%2Fa");
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("http://www.example.com/a", url.getDataString());
        // maps/x gives no Intent here, while resolveLink above falls back for it.
        assertNull(DeepLinks.createActivityIntent(app, "maps/x"));
    }

    @Test
    public void aTargetOpensHostedWithItsArguments() {
        IntentTarget target = DeepLinks.resolveLink(app, "medias");
        // setup runs the host through create, start and resume, so the tabs fragment has built its
        // child fragments and views before the checks.
        GCOneFragmentActivity host = Robolectric.buildActivity(GOOneFragmentActivity.class,
                DeepLinks.createFragmentIntentWithArgs(app, target.fragmentClass, target.arguments)).setup().get();
        Fragment tabs = host.getFragment();
        assertTrue(tabs instanceof TabsFragment);
        assertEquals(2, tabs.getChildFragmentManager().getFragments().size());
        // The first button in the first child group of the tabs view reads Albums.
        assertEquals("Albums", ((android.widget.Button) ((android.view.ViewGroup) ((android.view.ViewGroup) tabs.getView()).getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
