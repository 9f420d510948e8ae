/*
 * Tests ArtistListFragment and EventListFragment opened with TagFilter arguments, both in the main
 * launcher and in a fragment host, together with their filter bar, sort picker, search and
 * favourite stars. The @Before schedule gives six artists and three events with comma-separated
 * tag ids and some sort orders, and turns on the artist sort-order flag through AppConfiguration
 * and FeatureFlags. Lists load in the background, so loaded polls the main looper until the
 * adapter has the expected count. It then lays the list out so child views exist for rows to read.
 * The ids helper runs a TagFilter's SQL against Artists directly.
 */
package com.allevan.android.goevent.modules.base.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allevan.android.goevent.AppTestCase;
import com.allevan.android.goevent.config.DetailConfig;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.filter.FilterHelper;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.loader.SqlCursorLoader;
import com.allevan.android.goevent.goframework.manager.FavoritesManager;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistListFragment;
import com.allevan.android.goevent.modules.base.schedule.events.EventListFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.allevan.android.livewire.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The artist and event lists, opened as DeepLinks hosts them (or in the launcher), on a schedule
 * of tags 1 Rock, 2 Jazz, 3 Folk.
 */
public class ScheduleListsTest extends AppTestCase {

    /**
     * Bundle key for the tag ids a list keeps and offers as choices.
     */
    static final String FILTER = "com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS";
    /**
     * Bundle key for tag ids whose rows are dropped.
     */
    static final String EXCLUDE = "com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS";
    /**
     * Bundle key for tag ids a list is restricted to; such lists offer no tag choice.
     */
    static final String RESTRICTED = "com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS";

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void schedule() {
        exec("INSERT INTO Tags VALUES (1, 'Rock'), (2, 'Jazz'), (3, 'Folk')");
        // Artists 3, 5 and 6 have no sort order and 6 has no tags; titles mix case, an accented É
        // and a leading digit to exercise section letters and sorting.
        exec("INSERT INTO Artists (_id, title, tags, sort_order) VALUES (1, 'Bravo', '1', 2), (2, 'alpha', '1,2', 1),"
                + " (3, 'Able', '3', NULL), (4, '\u00c9lan', '2', 3), (5, '9 Lives', '2', NULL), (6, 'Zed', NULL, NULL)");
        exec("INSERT INTO Events (_id, title, tags) VALUES (10, 'Opening', '3'), (11, 'Closing', '3,2'), (12, 'Party', '2')");
        // FeatureFlags is initialized after this insert so that it reads the sort-order flag.
        exec("INSERT INTO AppConfiguration VALUES ('schedule_artist_with_sort_orders', '1')");
        FeatureFlags.getInstance(app).initialize(app);
    }

    @Test
    public void artistsInTheLauncher() throws Exception {
        GOMainMobileActivity launcher = Robolectric.buildActivity(GOMainMobileActivity.class).setup().get();
        // With FILTER 1,2 the list keeps artists 1, 2, 4 and 5 (Rock or Jazz); Able (Folk only)
        // and Zed (no tags) drop out.
        launcher.replaceFragment(ArtistListFragment.class, args(FILTER, 1, 2));
        ListView list = loaded(launcher, 5);
        // Titles sort case-insensitively, with É under E and a leading digit under the "#"
        // section.
        assertEquals(Arrays.asList("#|9 Lives", "A|alpha", "B|Bravo", "E|\u00c9lan"), rows(list));
        assertEquals("Title", ((Button) launcher.findViewById(R.id.filter_sort)).getText().toString());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.filter_sort).getVisibility());

        // the filter's tags are offered: choosing Jazz narrows the list to it
        Spinner tags = launcher.findViewById(R.id.filter_tags);
        // The spinner offers "All" first, then the filter's tags in their given order.
        assertEquals("All Rock Jazz", tags.getAdapter().getItem(0) + " " + tags.getAdapter().getItem(1) + " " + tags.getAdapter().getItem(2));
        // Position 2 is Jazz, leaving artists 2, 4 and 5.
        tags.setSelection(2);
        list = loaded(launcher, 4);
        assertEquals(Arrays.asList("#|9 Lives", "A|alpha", "E|\u00c9lan"), rows(list));

        // the Enter key on a row (its id kept from its selection) opens the artist's detail
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detail = shadowOf(launcher).getNextStartedActivity();
        // DetailConfig maps the object type to its detail fragment class.
        assertEquals(DetailConfig.detailFor(2), detail.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        Bundle args = detail.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS);
        assertEquals(2, args.getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));
        assertEquals(2, args.getInt("com.allevan.android.goevent.extra.GOEVENT_TYPE"));

        // the star: on tells the launcher, off again tells nothing
        View star = list.getChildAt(2).findViewById(R.id.favorite_star);
        // The first click favourites artist 2, selects the star and shows one toast; the second
        // click removes it without another toast, so the count stays 1.
        star.performClick();
        assertTrue(FavoritesManager.getInstance(app).isFavorite(2, 2) && star.isSelected());
        assertEquals("Added to My Festival", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
        star.performClick();
        assertFalse(FavoritesManager.getInstance(app).isFavorite(2, 2) || star.isSelected());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void eventsRestrictedToTheirTags() throws Exception {
        // RESTRICTED 3 keeps only the Folk events, Opening and Closing.
        Activity activity = open(EventListFragment.class, args(RESTRICTED, 3));
        ListView list = loaded(activity, 3);
        // no tag choice, and without its flag no sort choice: no filter bar
        assertEquals(Arrays.asList("C|Closing", "O|Opening"), rows(list));
        assertEquals(View.GONE, activity.findViewById(R.id.filter_bar).getVisibility());

        // Position 1 with id 11 opens Closing's event detail.
        list.performItemClick(list.getChildAt(1), 1, 11);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailConfig.detailFor(0), detail.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertEquals(11, detail.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));

        // Child 2 is Opening's row; favouriting an event stores its id 10 among the show ids, and
        // no toast is shown here.
        list.getChildAt(2).findViewById(R.id.favorite_star).performClick();
        assertEquals(Arrays.asList(10), FavoritesManager.getInstance(app).getShowIds());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theSortPickerChangesTheOrder() throws Exception {
        // Empty args give no tag condition, so every artist is loaded.
        Activity activity = open(ArtistListFragment.class, new Bundle());
        loaded(activity, 7);
        activity.findViewById(R.id.filter_sort).performClick();
        // The sort button opens a list dialog whose item 1 is "Sort order".
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sort order", picker.getListView().getAdapter().getItem(1));
        shadowOf(picker).clickOnItem(1);
        // Idling lets the dialog's click handler dismiss it and start the reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());

        // artists without a sort order come last, and the list has no sections (the new
        // order loads in the background, with as many rows as the old one)
        ListView list = loaded(activity, 7);
        // The reload keeps the same row count, so loaded returns at once; this loop polls for up
        // to about five seconds until alpha (sort_order 1) comes first.
        for (int i = 0; i < 500 && !rows(list).get(0).equals("alpha"); i++) {
            Thread.sleep(10);
            list = loaded(activity, 7);
        }
        // Worked: sort orders put alpha (1), Bravo (2) and Élan (3) ahead of the artists whose
        // sort order is NULL.
        assertEquals(Arrays.asList("alpha", "Bravo", "\u00c9lan"), rows(list).subList(0, 3));
        assertEquals("Sort order", ((Button) activity.findViewById(R.id.filter_sort)).getText().toString());
    }

    @Test
    public void theSearchListsTheMatchingTitles() throws Exception {
        // Adds two titles that contain "ki" at different places; matching ignores case and
        // position, so "The Kicks" and "Loki" both match.
        exec("INSERT INTO Artists (_id, title) VALUES (7, 'The Kicks'), (8, 'Loki')");
        Activity artists = search(1283, "ki");
        ListView list = loaded(artists, 3);
        assertEquals(Arrays.asList("L|Loki", "T|The Kicks"), rows(list));
        // The shadow's performItemClick(2) clicks adapter position 2, The Kicks with id 7.
        shadowOf(list).performItemClick(2);
        Intent detail = shadowOf(artists).getNextStartedActivity();
        assertEquals(DetailConfig.detailFor(2), detail.getSerializableExtra(GCOneFragmentActivity.EXTRA_CLASS));
        assertEquals(7, detail.getBundleExtra(GCOneFragmentActivity.EXTRA_ARGS).getInt("com.allevan.android.goevent.extra.GOEVENT_ID"));

        // With type 1281, "par" finds only Party, while "ki" finds nothing and the stateful view
        // reports STATE_EMPTY.
        assertEquals(Arrays.asList("P|Party"), rows(loaded(search(1281, "par"), 2)));
        Activity none = search(1281, "ki");
        loaded(none, 1);
        assertEquals(StatefulView.STATE_EMPTY, ((StatefulView) none.findViewById(R.id.stateful_view)).getState());
    }

    @Test
    public void tagFilterRules() {
        FilterHelper helper = new FilterHelper();
        // Filter ids 1 and 2 with type 2 keep artists tagged with either one: 1 (Rock), 2 (Rock,
        // Jazz), 4 and 5 (Jazz).
        TagFilter filter = new TagFilter(app, helper, new int[] { 1, 2 }, 2, 51300);
        assertEquals(Arrays.asList(1, 2, 4, 5), ids(filter));
        assertEquals(Arrays.asList("All", "Rock", "Jazz"), Arrays.asList(filter.getChoiceNames()));
        // Choosing tag 2 on the shared helper narrows the same filter to the Jazz artists 2, 4 and
        // 5.
        helper.setSelectedTagId(2);
        assertEquals(Arrays.asList(2, 4, 5), ids(filter));

        // exclusions keep the rows without tags; restricted ids ignore the choice and offer none
        assertEquals(Arrays.asList(3, 4, 5, 6), ids(new TagFilter(app, null, null, new int[] { 1 }, 2, 51300)));
        // Filter 2 with exclude 1: artists 2, 4 and 5 have Jazz, and 2 also has Rock, so it is
        // dropped.
        assertEquals(Arrays.asList(4, 5), ids(new TagFilter(app, new FilterHelper(), new int[] { 2 }, new int[] { 1 }, 2, 51300)));
        // Restricting to tag 3 leaves only Able and offers no choices, even though the helper
        // still has tag 2 selected.
        TagFilter restricted = new TagFilter(app, helper, new int[] { 3 }, 2);
        assertEquals(Arrays.asList(3), ids(restricted));
        assertEquals(0, restricted.getChoices().length);
        // A filter of only tag 3 through the five-argument constructor also offers no choices.
        assertEquals(0, new TagFilter(app, helper, new int[] { 3 }, 2, 51300).getChoices().length);

        // no ids: no condition; after a WHERE the condition is ANDed
        assertEquals("", new TagFilter(app, null, null, 2, 51300).getSqlClause(false, new ArrayList<String>()));
        // The boolean says a WHERE is already present, so the clause is joined to it with AND.
        assertTrue(restricted.getSqlClause(true, new ArrayList<String>()).startsWith("AND "));
    }

    // ===========================================================
    // Helpers
    // ===========================================================

    private static void exec(String sql) {
        // Uses the shared DatabaseHelper instance, the same database the fragments query.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDatabase().execSQL(sql);
    }

    static Bundle args(String key, int... ids) {
        Bundle args = new Bundle();
        // The ids are stored as an int array under the given key.
        args.putIntArray(key, ids);
        return args;
    }

    /** the fragment hosted as DeepLinks.createFragmentIntentWithArgs hosts it */
    static Activity open(Class<? extends Fragment> fragment, Bundle args) {
        // Hosts the fragment modally in GOOneFragmentActivity, passing the fragment class and its
        // args as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GOOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_PRESENT_AS_MODAL, true)
                .putExtra(GCOneFragmentActivity.EXTRA_CLASS, fragment)
                .putExtra(GCOneFragmentActivity.EXTRA_ARGS, args);
        return Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
    }

    /** the query as the system's search delivers it, with the list's app data, to the app's default searchable */
    private Activity search(int type, String query) throws Exception {
        // The default searchable activity is read from the application's meta-data, so the test
        // builds whichever activity the manifest names.
        String searchable = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
        Bundle appData = new Bundle();
        appData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", type);
        Intent intent = new Intent(Intent.ACTION_SEARCH).setClassName(app, searchable).putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData);
        // asSubclass turns the loaded class into the Class<? extends Activity> that buildActivity
        // takes.
        return Robolectric.buildActivity(Class.forName(searchable).asSubclass(Activity.class), intent).setup().get();
    }

    /** the list once it shows that many rows, laid out */
    static ListView loaded(Activity activity, int count) throws InterruptedException {
        // The first idle runs pending main-thread work; then up to 500 rounds of a 10 ms sleep and
        // an idle let background loads deliver their results.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        BooleanSupplier done = () -> list.getAdapter() != null && list.getAdapter().getCount() == count;
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the adapter never reaches the count within those rounds, about five seconds.
        assertTrue(done.getAsBoolean());
        // A fixed 480 by 4000 layout makes the list create child views for its rows, which rows
        // reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** the rows shown: "section|title", or the title */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children that are not ListCellView are skipped.
            if (list.getChildAt(i) instanceof ListCellView) {
                ListCellView cell = (ListCellView) list.getChildAt(i);
                // The cell's first child is read as its section header; it is visible only on a
                // section's first row, giving "A|alpha" there and just the title on other rows.
                TextView section = (TextView) cell.getChildAt(0);
                rows.add((section.getVisibility() == View.VISIBLE ? section.getText() + "|" : "") + cell.getTitleView().getText());
            }
        }
        return rows;
    }

    private List<Integer> ids(TagFilter filter) {
        // The ##TAG_FILTER## placeholder is filled from the filter's clause; loadInBackground is
        // called directly on this thread, and ordering by _id makes the ids comparable as a list.
        Cursor cursor = new SqlCursorLoader(app, "SELECT _id FROM Artists ##TAG_FILTER## ORDER BY _id", filter, false, null).loadInBackground();
        List<Integer> ids = new ArrayList<Integer>();
        while (cursor.moveToNext())
            ids.add(cursor.getInt(0));
        cursor.close();
        return ids;
    }
}
