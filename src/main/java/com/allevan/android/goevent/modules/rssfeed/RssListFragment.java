/*
 * Lists the stored RSS items of one feed type and opens a tapped item either in WebBrowserFragment
 * or in RssItemDetailsFragment. The feed type comes from the FEED_TYPE argument and is cached; it
 * shapes the metrics path, the sync intent for RssService and the loader's rss_type filter. The
 * overridden hooks give CursorLoaderFragment the sync intent, loader, list, adapter and
 * StatefulView, plus the error and new-item texts.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.CursorLoaderFragment;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.provider.RssQuery;
import com.allevan.android.goevent.goframework.provider.RssTable;
import com.allevan.android.goevent.goframework.web.WebBrowserFragment;
import com.allevan.android.livewire.R;

import java.util.Date;
import java.util.Locale;

/**
 * Displays in a list the items stored for the feed type, refreshed by the RssService.
 *
 */
public class RssListFragment

        extends CursorLoaderFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Cached by getFeedType; stays null until first read.
     */
    private RssFeedType feedType;
    private ListView listView;
    private StatefulView statefulView;
    private RssCursorAdapter adapter;

    public RssListFragment() {
        super();

        feedType = null;
    }

    @Override
    public final String getMetricsViewName() {
        // For example, a feed type whose metric name is news gives /social/rss/news.
        return String.format(Locale.US, "/social/rss/%s", getFeedType().getMetricName());
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflateView(inflater, R.layout.go_list_with_refresh, container);
        final StringResources sr = StringResources.getInstance(getActivity().getApplicationContext());

        // cursor Adapter.
        adapter = new RssCursorAdapter(this, getActivity().getApplicationContext());

        // list View.
        listView = (ListView) view.findViewById(android.R.id.list);

        ColorResolver.getInstance(getActivity().getApplicationContext()).applyListStyle(listView);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        statefulView = (StatefulView) view.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(sr.getString(110));
        statefulView.setButtonText(sr.getString(112));
        statefulView.setErrorText(sr.getString(50702));
        statefulView.setRetryText(sr.getString(102900));
        // Retry fetches the feed again, as the pull to refresh does
        statefulView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View button) {
                reloadData();
            }
        });
        statefulView.setBackgroundColorKey("design_general_empty");

        statefulView.setEmptyImage(669);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // View references are cleared with the view; the adapter is kept until the next
        // onCreateView replaces it.
        listView = null;
        statefulView = null;
    }

    @Override
    public void onItemClick(
            final AdapterView<?> adapterView,
            final View view,
            final int position,
            final long id
    ) {
        // Columns are read by position, so they follow the order of RssQuery.PROJECTION: 1 is used
        // as title, 4 as image, 5 as content, 6 as URL and 8 as date.
        final Cursor c = adapter.getCursor();
        c.moveToPosition(position);
        final Bundle args = new Bundle();

        // An item with empty content opens its URL in the web browser. GO_MANAGER_NEWS items
        // always open the details screen, even when their content is empty.
        if (TextUtils.isEmpty(c.getString(5)) && !getFeedType().equals(RssFeedType.GO_MANAGER_NEWS)) {
            args.putString(
                    "com.allevan.android.goevent.extra.METRIC_VIEW",
                    String.format(Locale.US, "/social/rss/%s/item/%s", getFeedType().getMetricName(),
                            Analytics.toMetricSegment(c.getString(1)))
            );
            args.putString("com.allevan.android.goevent.extra.URL", c.getString(6));
            startFragment(this, WebBrowserFragment.class, args);
        } else {
            final String title = c.getString(1);

            args.putString(
                    "com.allevan.android.goevent.extra.METRIC_VIEW",
                    String.format(Locale.US, "/social/rss/%s/item/%s", getFeedType().getMetricName(),
                            Analytics.toMetricSegment(title))
            );

            args.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_TITLE", title);
            // A date that cannot be read gives an empty date string instead of a formatted one.
            final Date date = QueryHelper.parseDatetime(c.getString(8));

            args.putString(
                    "com.allevan.android.goevent.extra.RSS_ELEMENT_DATE",
                    (date == null)
                            ? ""
                            : DateTimeUtils.format(
                            getActivity().getApplicationContext(),
                            DateFormatPattern.EEEEdMMMMyyyyHHmm,
                            date));
            args.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_CONTENT", c.getString(5));
            args.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_IMAGE", c.getString(4));
            startFragment(this, RssItemDetailsFragment.class, args);
        }
    }

    /**
     * Reads the argument once and caches it; a missing FEED_TYPE means RSS_2.
     */
    private RssFeedType getFeedType() {
        if (feedType == null) {
            feedType = (RssFeedType)
                    (
                            getArguments().getSerializable("com.allevan.android.goevent.extra.FEED_TYPE") == null
                                    ? RssFeedType.RSS_2
                                    : getArguments().getSerializable("com.allevan.android.goevent.extra.FEED_TYPE")
                    );
            if (feedType == null) {
                feedType = RssFeedType.RSS_2;
            }
        }
        return feedType;
    }

    @Override
    protected final boolean isSyncEnabled() {
        return true;
    }

    @Override
    protected final Intent getSyncIntent() {
        final Intent intent = new Intent(getActivity().getApplicationContext(), RssService.class);
        // RssService builds its parser from this same feed type.
        intent.putExtra("com.allevan.android.goevent.extra.FEED_TYPE", getFeedType());

        return intent;
    }

    @Override
    protected final StatefulView getStatefulView() {
        return statefulView;
    }

    @Override
    protected final ListView getListView() {
        return listView;
    }

    @Override
    protected final CursorAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected final String getErrorMessage() {
        return StringResources.getInstance(getActivity().getApplicationContext()).getString(50702);
    }

    @Override
    protected final String getNewItemsMessage(final int nbNewItems) {
        // Picks the plural form for the count and also passes the count as the format argument, so
        // 3 selects the form for three.
        return StringResources.getInstance(getActivity().getApplicationContext()).getQuantityString(
                20016,
                nbNewItems,
                new Object[]{nbNewItems}
        );
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Rows are filtered by the absolute hash of the feed URL, the same form the parsers store
        // in rss_type, and sorted newest first by the date text.
        final CursorLoader loader = new CursorLoader(
                getActivity(),
                RssTable.CONTENT_URI,
                RssQuery.PROJECTION,
                "rss_type=" + Math.abs(getFeedType().getFeedUrl(getActivity()
                        .getApplicationContext())
                        .hashCode()),
                null,
                "date DESC"
        );
        // A missing count of new items reads as 0; the count sets how far the list is offset when
        // scrolled.
        setListScrollOffset(args.getInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS"));
        return loader;
    }

    @Override
    protected final int getLoaderId() {
        // Identifies this list's loader; it must differ from any other loader that shares the same
        // LoaderManager.
        return 21;
    }
}
