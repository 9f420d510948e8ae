/*
 * Shows the list of events and keeps it in step with sorting, filtering and settings changes.
 * onCreateView inflates the layout and starts loading the filters. Choosing a sort, or a reload,
 * clears the adapter and restarts loader 2. onLoadFinished then builds a new EventListAdapter when
 * none exists, or swaps the cursor into the existing one. Clicks on the first cell start a search,
 * and clicks on any other row open that event's detail. The settings listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.allevan.android.goevent.modules.base.schedule.events;

import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.allevan.android.goevent.config.DetailConfig;
import com.allevan.android.goevent.goframework.FilterLoadCallback;
import com.allevan.android.goevent.goframework.GOListFragment;
import com.allevan.android.goevent.goframework.RefreshRunnable;
import com.allevan.android.goevent.goframework.loader.SqlCursorLoader;
import com.allevan.android.goevent.goframework.manager.SettingsListener;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.filter.FilterHelper;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.widget.CursorItemSpec;
import com.allevan.android.goevent.goframework.widget.adapter.GOCursorAdapter;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import java.util.Locale;

/**
 * List of all events, narrowed by the tag filter and ordered by the chosen sort. It re-queries
 * when the settings report changes.
 */
public class EventListFragment extends GOListFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, SettingsListener {

    /**
     * Orders by localized title, then by subtitle. Its EventTitleFactory supplies the section keys
     * while this sort is active.
     */
    private static final CursorItemSpec titleSort = new CursorItemSpec(50903, "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC", new EventTitleFactory());
    /**
     * SortOrder IS NULL evaluates to 0 for set values and 1 for null, so rows with a sort order
     * come first. Sort orders 3, null and 1 are listed as 1, 3, null.
     */
    private static final CursorItemSpec sortOrderSort = new CursorItemSpec(50904, "SortOrder IS NULL ASC, SortOrder ASC");
    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler();

    /**
     * Null means the next finished load builds a new adapter and binds the list from scratch.
     */
    BaseAdapter adapter;

    private SettingsManager settings;

    /**
     * Fetched lazily from the application context, so it needs an attached activity the first time
     * it is called.
     */
    private SettingsManager getSettings() {
        if (settings == null) {
            settings = SettingsManager.getInstance(getActivity().getApplicationContext());
        }

        return settings;
    }

    @Override
    protected final CursorItemSpec[] getSortOptions(Context context) {
        // The sort-order option is offered only while this feature flag is enabled.
        final boolean sortOrderEnabled = FeatureFlags.getInstance(context).isEnabled("schedule_event_with_sort_orders");
        return sortOrderEnabled ? new CursorItemSpec[]{titleSort, sortOrderSort} : new CursorItemSpec[]{titleSort};
    }

    @Override
    protected final TagFilter createDataSource(Context context, FilterHelper helper) {
        // RESTRICTED_TAG_IDS takes precedence over EXCLUDE_TAG_IDS. Only the two later branches
        // pass 51300. With no arguments, the filter is built with null tag ids.
        final Bundle args = getArguments();
        if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
            return new TagFilter(
                context,
                helper,
                args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
                0);
        }
        else if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
            return new TagFilter(
                context,
                helper,
                args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
                0,
                51300
            );
        }
        else {
            return new TagFilter(
                context,
                helper,
                (args != null) ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null,
                0,
                51300
            );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy so the settings do not keep calling a destroyed
        // fragment.
        getSettings().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.go_list_with_filter, container, false);
        loadFilters(getActivity().getApplicationContext(), new FilterLoadCallback(this, view));
        return view;
    }

    @Override
    public final void scheduleRefresh(final boolean reloadDataSource) {
        // Posted instead of run directly, so the refresh runs later on the handler's looper, after
        // the current call returns.
        handler.post(new RefreshRunnable(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getSettings().removeListener(this);
    }

    /**
     * *************************************************************************
     * AdapterView.OnItemClickListener Interface *************************************************************************
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks before the first load, or right after a reload has cleared the adapter, do
        // nothing.
        if (adapter != null) {
            // Position 0 is the search cell
            if (position == 0) {
                onSearchRequested();
            }
            else {
                final Cursor cursor = ((GOCursorAdapter) adapter).getCursor();
                // the rows follow the search cell
                cursor.moveToPosition(position - 1);
                final Bundle args = new Bundle();

                // The event id comes from the cursor row's Id. Type 0 and detailFor(0) pick the
                // event detail.
                args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", AppUtils.getInt(cursor, "Id"));
                args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 0);

                openDetail(this, DetailConfig.detailFor(0), args);
            }
        }
    }

    @Override
    public final boolean onSearchRequested() {
        final Bundle appData = new Bundle();
        // The search is tagged with type 1281 in its app data.
        appData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1281);
        getActivity().startSearch(null, false, appData, false);
        return true;
    }

    @Override
    public final void onItemChosen(CursorItemSpec sortSpec) {
        super.onItemChosen(sortSpec);
        // Clearing the adapter makes onLoadFinished build a fresh adapter, so the new sort's
        // section keys are used from the start.
        adapter = null;
        getLoaderManager().restartLoader(2, null, this);
    }

    @Override
    public final void reloadData() {
        adapter = null;
        getLoaderManager().restartLoader(2, null, this);
    }

    /**
     * *************************************************************************
     * LoaderManager.LoaderCallbacks Interface *************************************************************************
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No loader while detached. The ##TAG_FILTER## and ##SORT_ORDER## placeholders are passed
        // to the loader together with the current tag filter and sort order. A search
        // (SearchActivity) lists only the events whose title contains its query.
        final String query = getArguments() != null ? getArguments().getString(SearchManager.QUERY) : null;
        // The search text is bound as an argument instead of being spliced into the SQL. Any % or
        // _ inside it still works as a LIKE wildcard.
        return getActivity() != null ? new SqlCursorLoader(
                getActivity().getApplicationContext(),
                "SELECT Events._id AS Id, " +
                "Events.title AS Title, " +
                "Events.subtitle AS Subtitle, " +
                "0 AS ObjectType, " +
                "Events.photo_suffix AS PhotoSuffix, " +
                "Events.sort_order AS SortOrder, " +
                "Events.tags AS Tags " +
                "FROM Events " +
                (query != null ? "WHERE Events.title LIKE ? " : "") +
                "##TAG_FILTER## " +
                "ORDER BY ##SORT_ORDER##",
                getTagFilter(),
                query != null,
                getCurrentSort().label,
                query != null ? new String[] { "%" + query + "%" } : new String[0]
        ) : null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        final Cursor listCursor = (Cursor) cursor;

        // Results are dropped when the view is gone, the fragment is detached, or the cursor was
        // already closed. A null cursor is still passed on.
        if (getView() != null && getActivity() != null && (listCursor == null || !listCursor.isClosed())) {
            if (adapter == null) {
                adapter = new EventListAdapter(this, getActivity(), listCursor, "Id", getTagFilter());
                bindList(getView(), listCursor, adapter, null);
            }
            else {
                ((GOCursorAdapter) adapter).swapCursor(listCursor);
                updateList(getView(), listCursor, null);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public final String getMetricsViewName() {
        // Always yields "/schedule/events".
        return String.format(Locale.US, "/schedule/%s", "events");
    }
}
