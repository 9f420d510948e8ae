/*
 * Shows the venue list with a title sort and, when a feature flag allows, a distance sort. Loading
 * runs in stages: loadFilters prepares the tag filter, TaskCallback then restarts loader 4,
 * onCreateLoader builds the SQL query, and onLoadFinished hands the cursor to a VenuesLoadTask or
 * DistanceLoadTask whose list comes back through onListLoaded. Under the distance sort the
 * fragment listens to LocationTracker and shows a waiting or error state until a location is
 * available. The adapter, currentTask and state fields are shared by these callbacks, and clearing
 * adapter forces the next list to be bound afresh.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOListFragment;
import com.allevan.android.goevent.goframework.filter.FilterHelper;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.loader.SqlCursorLoader;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.manager.LocationStateListener;
import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.util.CursorListTask;
import com.allevan.android.goevent.goframework.util.ListTaskCallback;
import com.allevan.android.goevent.goframework.widget.CursorItemSpec;
import com.allevan.android.goevent.goframework.widget.DatePickerCallback;
import com.allevan.android.livewire.R;

import java.util.List;
import java.util.Locale;

/**
 * A Fragment to show a list of venues
 */
public class VenuesFragment extends GOListFragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, LocationStateListener, ListTaskCallback, DatePickerCallback {
	/**
	 * Local reference to the ListView adapter
	 */
	ArrayAdapter adapter;

	/**
	 * Obtained in onCreateView; onDestroyView, onItemChosen, onDismissed and the loader callbacks
	 * use it without a null check, so they rely on onCreateView having run first.
	 */
	private LocationTracker locationTracker;

	/**
	 * The list build in flight, if any; it is cancelled or detached before a new one starts or the
	 * view goes away, and cleared in onListLoaded once its list arrives.
	 */
	private CursorListTask currentTask;

	/**
	 * Current location state for the Stateful View
	 */
	private int state = LocationTracker.STATE_SEARCHING;

	/**
	 * Cursor Item to fetch the Venues sorted by name
	 */
	static final CursorItemSpec TITLE_SORT = new CursorItemSpec(50903, "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC");

	/**
	 * Cursor Item to fetch the Venues sorted by distance
	 * The fetching is only done with basic information.
	 * The distance is calculated in a background task
	 */
	static final CursorItemSpec DISTANCE_SORT = new CursorItemSpec(50902, "VenueDistance");

	/**
	 * Binds the given tag filter to the given view
	 */
	void showTagFilter(View view, TagFilter filter, ListAdapter listAdapter) {
		bindTagFilter(view, filter, true, listAdapter, false);
	}

	@Override
	protected final CursorItemSpec[] getSortOptions(Context context) {
		// The distance sort is offered only when the schedule_venue_with_coordinates flag is on;
		// otherwise title is the only choice.
		if (!FeatureFlags.getInstance(context).isEnabled("schedule_venue_with_coordinates"))
			return new CursorItemSpec[] {TITLE_SORT};
		else
			return new CursorItemSpec[] {TITLE_SORT, DISTANCE_SORT};
	}

	@Override
	protected final TagFilter createDataSource(Context context, FilterHelper helper) {
		Bundle bundle = getArguments();

		// Arguments choose the TagFilter: restricted tag ids take precedence, then exclude ids
		// paired with the filter ids, and otherwise the filter ids alone, which are null when
		// there are no arguments.
		if (bundle != null && bundle.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"))
			return new TagFilter(context, helper, bundle.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 4);
		else if (bundle != null && bundle.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"))
			return new TagFilter(context, helper, bundle.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"), bundle.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 4, 51300);
		else
			return new TagFilter(context, helper, bundle != null ? bundle.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 4, 51300);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.go_list_with_filter, container, false);

		locationTracker = LocationTracker.getInstance(getActivity());

		// The location listener is registered here only if the view is created under the distance
		// sort; onItemChosen adds or removes it when the sort changes later.
		if (getCurrentSort() == DISTANCE_SORT)
			locationTracker.addListener(this);

		// The filter loads asynchronously; its TaskCallback binds it to this view and restarts the
		// venue loader.
		loadFilters(this.getActivity().getApplicationContext(), new TaskCallback(this, view));
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Location callbacks stop now that the view is gone, and any pending list build is let go.
		if (locationTracker.hasListener(this))
			locationTracker.removeListener(this);

		if (currentTask != null) {
			currentTask.detach();

			currentTask = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are ignored until a list has been bound, and on rows the adapter reports as
		// disabled.
		if (adapter != null && adapter.isEnabled(position)) {
			final Venue venue = (Venue) adapter.getItem(position);
			Bundle args = new Bundle();

			// The venue id and whether it has any shows (NbObjects above 0) are passed to
			// VenueScheduleFragment.
			args.putInt("com.allevan.android.goevent.extra.VENUE_ID", venue.id);
			args.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", venue.hasShows);

			openFragment(this, VenueScheduleFragment.class, args);
		}
	}

	@Override
	public final void onItemChosen(CursorItemSpec item) {
		super.onItemChosen(item);

		// Dropping the adapter makes onListLoaded create and bind a new VenuesAdapter instead of
		// refilling the old one.
		adapter = null;

		// Any build started for the previous sort is detached and forgotten.
		if (currentTask != null) {
			currentTask.detach();

			currentTask = null;
		}

		View view = getView();

		// For distance, only the empty-state texts and the location listener are set up, with no
		// loader restart here; the restart comes from onLocationStateChanged with STATE_AVAILABLE.
		// For title, the listener is removed and the query restarts at once.
		if (getCurrentSort() == DISTANCE_SORT) {
			if (view != null) {
				StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);

				statefulView.setMessage(StringResources.getInstance(view.getContext()).getString(50703));
				statefulView.setActionText(StringResources.getInstance(view.getContext()).getString(101300));
			}

			locationTracker.addListener(this);
		} else {
			if (view != null) {
				StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);

				statefulView.setMessage(StringResources.getInstance(view.getContext()).getString(112));
				statefulView.setActionText(StringResources.getInstance(view.getContext()).getString(110));
			}

			locationTracker.removeListener(this);
			getLoaderManager().restartLoader(4, null, this);
		}
	}

	@Override
	public final void onDismissed() {
		// Clearing the adapter makes the next list rebind the view.
		adapter = null;

		// Under the distance sort with no location yet, the saved state is replayed instead of
		// querying; a saved STATE_AVAILABLE is first turned into STATE_UNAVAILABLE, since there is
		// no location to measure from.
		if (getCurrentSort() == DISTANCE_SORT && locationTracker.getLastLocation() == null) {
			if (state == LocationTracker.STATE_AVAILABLE)
				state = LocationTracker.STATE_UNAVAILABLE;

			onLocationStateChanged(state, null);
		}
		else
			getLoaderManager().restartLoader(4, null, this);
	}

	@Override
	public final void onLocationStateChanged(int state, Location location) {
		// Without a view nothing is shown, and the state field is left unchanged too.
		View view = getView();

		if (view != null) {
			switch (state) {
				// While searching, the list is hidden and a loading indicator shown.
				case LocationTracker.STATE_SEARCHING:
				{
					ListView listView = (ListView) view.findViewById(android.R.id.list);
					StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);

					listView.setVisibility(View.GONE);

					statefulView.setVisibility(View.VISIBLE);
					statefulView.setState(StatefulView.STATE_LOADING);
				}
				break;

				case LocationTracker.STATE_AVAILABLE:
				{
					// A location is known now, so the query is rerun and onLoadFinished builds the
					// distance list from it.
					getLoaderManager().restartLoader(4, null, this);
				}
				break;

				// Every other state hides the list and shows an error with the location message.
				default:
				{
					ListView listView = (ListView) view.findViewById(android.R.id.list);
					StatefulView statefulView = (StatefulView) view.findViewById(R.id.stateful_view);

					listView.setVisibility(View.GONE);

					statefulView.setVisibility(View.VISIBLE);
					statefulView.setMessage(StringResources.getInstance(view.getContext()).getString(50703));
					statefulView.setState(StatefulView.STATE_ERROR);
				}
				break;
			}

			// Kept for onDismissed, which replays it when no location is known.
			this.state = state;
		}
	}

	@Override
	public final String getMetricsViewName() {
		// Always yields "/schedule/venues".
		return String.format(Locale.US, "/schedule/%s", "venues");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returns null when the fragment is not attached to an activity.
		if (getActivity() != null) {
			if (getCurrentSort() == DISTANCE_SORT) {
				// Both distance branches yield the same query, because the format string uses only
				// its third argument (%3$s); the coordinates passed as the first two are not
				// inserted, and distances are worked out afterwards by DistanceLoadTask.
				if (locationTracker.getLastLocation() != null) {
					// Column aliases are the names the list tasks read. VenueDistance is the
					// constant 0, so the distance sort order does not order rows by distance;
					// DistanceLoadTask sorts them. ##TAG_FILTER## and ##SORT_ORDER## stay in the
					// text handed to SqlCursorLoader along with the tag filter and sort label.
					String SELECT = "SELECT Venues._id                 AS Id, "
									 + "Venues.title             AS Title, "
									 + "Venues.subtitle         AS Subtitle, "
									 + "Venues.photo_suffix AS PhotoSuffix, "
									 + "Venues.gps_latitude     AS Latitude, "
									 + "Venues.gps_longitude    AS Longitude, "
									 + "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, "
									 + "0    AS VenueDistance, "
									 + "Venues.tags AS Tags "
									 + "FROM Venues "
									 + "%3$s "
									 + "##TAG_FILTER## "
									 + "ORDER BY ##SORT_ORDER##";

					// Only venues with both coordinates are selected, matching the rows
					// DistanceLoadTask keeps.
					return new SqlCursorLoader(this.getActivity().getApplicationContext(), String.format(Locale.US, SELECT, locationTracker.getLastLocation().getLatitude(), locationTracker.getLastLocation().getLongitude(), "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL"), getTagFilter(), true, getCurrentSort().label);
				}

				String SELECT = "SELECT Venues._id                 AS Id, "
								 + "Venues.title             AS Title, "
								 + "Venues.subtitle         AS Subtitle, "
								 + "Venues.photo_suffix AS PhotoSuffix, "
								 + "Venues.gps_latitude     AS Latitude, "
								 + "Venues.gps_longitude    AS Longitude, "
								 + "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, "
								 + "0    AS VenueDistance, "
								 + "Venues.tags AS Tags "
								 + "FROM Venues "
								 + "%3$s "
								 + "##TAG_FILTER## "
								 + "ORDER BY ##SORT_ORDER##";

				// Without a location the query still runs; onLoadFinished then reports
				// STATE_UNAVAILABLE instead of building a list.
				return new SqlCursorLoader(this.getActivity().getApplicationContext(), String.format(Locale.US, SELECT, (float) 0, (float) 0, "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL"), getTagFilter(), true, getCurrentSort().label);
			}
			else {
				String SELECT = "SELECT Venues._id                 AS Id, "
								 + "Venues.title             AS Title, "
								 + "Venues.subtitle         AS Subtitle, "
								 + "Venues.photo_suffix AS PhotoSuffix, "
								 + "Venues.gps_latitude     AS Latitude, "
								 + "Venues.gps_longitude    AS Longitude, "
								 + "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, "
								 + "0    AS VenueDistance, "
								 + "Venues.tags AS Tags "
								 + "FROM Venues "
								 + "%3$s "
								 + "##TAG_FILTER## "
								 + "ORDER BY ##SORT_ORDER##";

				// The title sort has no WHERE clause, so venues without coordinates are included
				// too.
				return new SqlCursorLoader(this.getActivity().getApplicationContext(), String.format(Locale.US, SELECT, (float) 0, (float) 0, ""), getTagFilter(), false, getCurrentSort().label);
			}
		}

		return null;
	}

	@Override
	public final void onListLoaded(List objects) {
		// A null list updates the view as empty; the first list after the adapter was cleared
		// creates and binds a new adapter; later lists refill the existing adapter in place.
		if (objects == null)
			this.updateList(getView(), null, null, isFiltered());
		else if (adapter == null) {
			adapter = new VenuesAdapter(this, this.getActivity(), objects);

			this.bindList(getView(), objects, adapter, null, isFiltered());
		}
		else {
			adapter.clear();

			for (Object object : objects)
				adapter.add(object);

			adapter.notifyDataSetChanged();

			this.updateList(getView(), objects, null, isFiltered());
		}

		// The task that produced this list is done.
		currentTask = null;
	}

	private boolean isFiltered() {
		// Needs an attached activity, since getActivity() is dereferenced.
		return getFilterHelper().isFiltered(getTagFilter(), getSortOptions(getActivity().getApplicationContext()));
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
    public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		
		// Results are ignored if the view or activity is gone or the cursor is already closed; a
		// null cursor still passes, and the tasks then return a null list.
		if (getView() != null && getActivity() != null && (cursor == null || !cursor.isClosed())) {
			if (currentTask != null) {
				// A build still running on an older cursor is cancelled and forgotten before a new
				// build starts for this one.
				currentTask.cancel(true);

				currentTask = null;
			}

			if (getCurrentSort() == DISTANCE_SORT) {
				Location location = locationTracker.getLastLocation();

				// With no known location, the state is reported as unavailable and nothing is built.
				if (location == null) {
					onLocationStateChanged(LocationTracker.STATE_UNAVAILABLE, null);

					return;
				}

				// The location at this moment is fixed into the task; a later move needs another
				// load.
				currentTask = new DistanceLoadTask(this, this.getActivity(), this, location);
			}
			else
				currentTask = new VenuesLoadTask(this, this.getActivity(), this);

			// The cursor is handed over; both task types close it after reading.
			currentTask.execute(cursor);
		}
    }
}
