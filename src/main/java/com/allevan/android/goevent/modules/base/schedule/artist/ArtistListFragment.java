/*
 * Lists artists from the Artists table through a cursor loader, with tag filtering, an optional
 * title search, and one or two sort options. onCreateLoader builds the SQL with tag-filter and
 * sort placeholders. onLoadFinished creates an ArtistAdapter on the first result and swaps cursors
 * on later ones. Choosing a sort or reloading clears the adapter and restarts loader 1, so the
 * next result builds a fresh adapter. Position 0 in the list starts a search, and the other
 * positions open the artist detail. The settings listener is registered in onCreate and removed in
 * onDestroy, and each refresh request is posted through the handler.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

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
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.filter.FilterHelper;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.manager.SettingsListener;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.goframework.widget.CursorItemSpec;
import com.allevan.android.goevent.goframework.widget.adapter.GOCursorAdapter;
import com.allevan.android.livewire.R;

import java.util.Locale;

public class ArtistListFragment extends GOListFragment
	implements	LoaderManager.LoaderCallbacks<Cursor>,
				AdapterView.OnItemClickListener,
                SettingsListener
{
	/**
	 * Orders rows by localized title, then subtitle. TitleItemFactory supplies the section key for
	 * each row.
	 */
	private static final CursorItemSpec TITLE_SORT =
		new CursorItemSpec(
			50903,
			"Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC",
			new TitleItemFactory()
		);

	/**
	 * "SortOrder IS NULL" is 0 for set values and 1 for nulls, so ascending order puts artists
	 * with a sort order first. For example, values 3, null, 1 come out as 1, 3, null. No item
	 * factory is given for this sort.
	 */
	private static final CursorItemSpec SORT_ORDER_SORT =
		new CursorItemSpec(
			50904,
			"SortOrder IS NULL ASC, SortOrder ASC"
		);

	/**
	 * A null adapter tells onLoadFinished to build a new ArtistAdapter instead of swapping the
	 * cursor.
	 */
	BaseAdapter adapter;
    private SettingsManager settings;
    /**
     * The Handler is created when the fragment is constructed, so posted refreshes run on that
     * thread's looper.
     */
    private Handler handler = new Handler();

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		final View view = getView();

		// Results arriving after the view is gone, or with a cursor already closed, are dropped. A
		// null cursor still passes through to the adapter.
		if (view == null || (cursor != null && cursor.isClosed()))
			return;

		if (adapter == null) {
			adapter = new ArtistAdapter(this, this.getActivity(), cursor, "Id", getTagFilter());
			bindList(getView(), cursor, adapter, null);
		} else {
			((GOCursorAdapter)adapter).swapCursor(cursor);
			updateList(getView(), cursor, null);
		}
	}

	@Override
	protected final CursorItemSpec[] getSortOptions(final Context context)
	{
		// The sort-order option is offered only while the feature flag is on. Otherwise the title
		// sort is the only choice.
		return FeatureFlags.getInstance(context).isEnabled("schedule_artist_with_sort_orders")
				? new CursorItemSpec[] { TITLE_SORT, SORT_ORDER_SORT }
				: new CursorItemSpec[] { TITLE_SORT };
	}

	@Override
	protected final TagFilter createDataSource(final Context context, final FilterHelper helper)
	{
        Bundle params = this.getArguments();

        TagFilter dataSource;

        // Restricted tag ids take precedence over everything else. Next, the presence of excluded
        // ids selects the filter-plus-exclude constructor. Otherwise only the filter ids are used,
        // and they are null when there are no arguments. The restricted branch passes no 51300
        // value.
        if (params != null && params.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"))
            dataSource = new TagFilter(
                context,
                helper,
                params.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
                2
            );
        else if (params != null && params.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"))
            dataSource = new TagFilter(
                context,
                helper,
                params.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                params.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
                2,
                51300
            );
        else
    		dataSource = new TagFilter(
                context,
                helper,
                (params != null ? params.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null),
                2,
                51300
            );

        return dataSource;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSettings().addListener(this);
    } // onCreate

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.go_list_with_filter,container, false);

        loadFilters(getActivity().getApplicationContext(), new FilterLoadCallback(this, view));

        return view;
    } // onCreateView

    @Override
    public final void scheduleRefresh(boolean modelInvalidated) {
        // The modelInvalidated flag is ignored. Every request posts a new RefreshRunnable, so the
        // refresh runs later on the handler's thread.
        handler.post(new RefreshRunnable(this));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        getSettings().removeListener(this);
    } // onDestroy

    /**
     * The SettingsManager is resolved lazily on first use. The first call comes from onCreate, so
     * an activity must be attached by then.
     */
    private SettingsManager getSettings()
    {
        if (settings == null)
            settings = SettingsManager.getInstance(getActivity().getApplicationContext());

        return settings;
    } // getSettings

    // OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> listView, View clickedView, int position, long id)
    {
        if (adapter == null) return;

        if (position == 0)
            onSearchRequested();
        else {
            final Cursor cursor = ((GOCursorAdapter)adapter).getCursor();
            // the rows follow the search cell
            cursor.moveToPosition(position - 1);

            final Bundle args = new Bundle();
            args.putInt(
                    "com.allevan.android.goevent.extra.GOEVENT_ID",
                    com.allevan.android.goevent.modules.base.audio.AppUtils.getInt(cursor, "Id")
            );
            args.putInt(
                    "com.allevan.android.goevent.extra.GOEVENT_TYPE",
                    2
            );

            openDetail(
                    this,
                    DetailConfig.detailFor(2),
                    args
            );
        }
    }

    @Override
    public final boolean onSearchRequested() {
        final Bundle args = new Bundle();
        args.putInt(
                "com.allevan.android.goevent.extra.SEARCH_TYPE",
                1283
        );
        // The search carries SEARCH_TYPE 1283 in its app data bundle. Returning true reports the
        // request as handled.
        getActivity().startSearch(null, false, args, false);
        return true;
    }

    @Override
    public final void onItemChosen(CursorItemSpec sortOption)
    {
        super.onItemChosen(sortOption);
        // Clearing the adapter makes the restarted load build a new ArtistAdapter that uses the
        // newly chosen sort.
        this.adapter = null;
        getLoaderManager().restartLoader(1, null, this);
    }

	@Override
	public final void reloadData()
	{
		adapter = null;
		getLoaderManager().restartLoader(1, null, this);
	}

    @Override
    public Loader<Cursor> onCreateLoader(int cursorLoaderId, Bundle args)
    {
        // Without an attached activity no loader is created.
        if (this.getActivity() == null) return null;

        // The tag filter and sort order placeholders are passed to the loader together with the
        // data source and the current sort order. A search (SearchActivity) lists only the artists
        // whose title contains its query.
        final String query = getArguments() != null ? getArguments().getString(SearchManager.QUERY) : null;
        // The search text is bound as a LIKE argument wrapped in wildcards. For example, "rock"
        // becomes "%rock%". Any % or _ the user types also acts as a wildcard. Without a query, an
        // empty argument array is passed.
        return new SqlCursorLoader(
           getActivity().getApplicationContext(),
           "SELECT Artists._id AS Id, " +
                "Artists.title AS Title, " +
                "Artists.subtitle AS Subtitle, " +
                "2 AS ObjectType, " +
                "Artists.photo_suffix AS PhotoSuffix, " +
                "Artists.sort_order AS SortOrder, " +
                "Artists.tags AS Tags " +
            "FROM Artists " +
            (query != null ? "WHERE Artists.title LIKE ? " : "") +
            "##TAG_FILTER## " +
            "ORDER BY ##SORT_ORDER##",
            getTagFilter(),
            query != null,
            getCurrentSort().label,
            query != null ? new String[] { "%" + query + "%" } : new String[0]
        );
    } // onCreateLoader

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        // no content
	} // onLoaderReset

	@Override
	public final String getMetricsViewName()
	{
		// This always yields "/schedule/artists".
		return String.format(Locale.US, "/schedule/%s", "artists");
	}

} // class
