package com.allevan.android.goevent.modules.base.whatson;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.gcframework.widget.VisibilityListener;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.loader.SqlCursorLoader;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.ColorResolver;
import com.allevan.android.goevent.goframework.manager.LocationStateListener;
import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.util.CursorListTask;
import com.allevan.android.goevent.goframework.util.ListTaskCallback;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The "What's On" list.
 * <p>
 * If there are no shows, then an empty state will be presented, with the next show's time 
 * or "The event is over" if there is no upcoming show.
 * <p>
 * After a location event, the shows are refreshed every minute.
 * <p>
 * Tapping any show will launch the appropriate detail view. 
 * 
 *
 */
public class WhatsOnFragment extends BaseFragment implements 
											LoaderManager.LoaderCallbacks,
											AdapterView.OnItemClickListener, 
											VisibilityListener,
											ListTaskCallback,
											LocationStateListener {
	/**
	 * Loader ids: 269 for the next show, 270 for the list. They must differ, because
	 * onCreateLoader and onLoadFinished tell the two queries apart by id.
	 */
	private static final int ID_NEXTSHOW = 269;
	private static final int ID_SHOWS = ID_NEXTSHOW + 1;
    
	/** The adapter. */
	private WhatsOnAdapter adapter;

	/** The task to load data */
	private CursorListTask loadTask;

	/** The refresh condition */
	private RefreshCondition refreshCondition;
	
	/** 
	 * A {@link Handler} that will be used to schedule this {@link Fragment}'s refreshes. 
	 */
	final Handler handler = new Handler();

	/** The action to use to refresh this Fragment every minute if necessary */
	private Runnable refreshRunnable = new RefreshRunnable(this);
	
	/** Layouts */
	private TextView eventOverView;
	private ProgressBar progressBar;
	private View contentLayout;
	
	/** Empty layout */
	private ViewGroup emptyLayout;
	private TextView nextShowTimeView;
	
	private ListView listView;
	
	private TagFilter dataStore;
	
	/** The location provider */
	private LocationTracker locationProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.whatson_popup,
				container, false);
		
		/** initialise views */
		this.emptyLayout = (ViewGroup) view.findViewById(R.id.layout_empty);
		
		TextView nextShowIs = ((TextView) emptyLayout.findViewById(R.id.text_next_show_is));
		nextShowIs.setTextColor(ColorResolver.from(getActivity().getApplicationContext()).get("popup_empty_text"));
		nextShowIs.setText(StringResources.from(getActivity()).get(50202));

		TextView whoIsPlaying = ((TextView) view.findViewById(R.id.text_who_is_playing));
		whoIsPlaying.setTextColor(ColorResolver.from(getActivity().getApplicationContext()).getStateList("whatsonPopup_cell_subtitle", "whatsonPopup_cell_subtitle_pressed"));
		whoIsPlaying.setText(StringResources.from(getActivity()).get(50200));
		
		this.nextShowTimeView = ((TextView) emptyLayout.findViewById(R.id.text_next_show_time));
		this.nextShowTimeView.setTextColor(ColorResolver.from(getActivity().getApplicationContext()).get("popup_empty_text"));
		
		this.contentLayout = (ViewGroup) view.findViewById(R.id.layout_content);
		this.listView = (ListView) view.findViewById(R.id.list);
		this.listView.setOnItemClickListener(this);

		this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		this.eventOverView = (TextView) view.findViewById(R.id.event_is_over);
		this.eventOverView.setTextColor(ColorResolver.from(getActivity().getApplicationContext()).get("popup_empty_text"));
		this.eventOverView.setText(StringResources.from(getActivity()).get(50206));

		/** location provider */
		this.locationProvider = LocationTracker.getInstance(getActivity());
		
		/** data store */
		this.dataStore = new TagFilter(getActivity(), null, null, 1, 0);
		
		/** state */
		applyState(STATE_LOADING);

		// location events start the refresh every minute
		this.locationProvider.addListener(this);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// leave the location events and end the refresh every minute
		this.locationProvider.removeListener(this);
		this.handler.removeCallbacks(this.refreshRunnable);
		// the next view gets an adapter of its own
		this.adapter = null;
	}
	
	/**
	 * Receives the parsed shows. A non-empty list fills the content view, and the adapter is
	 * reused after the first load. A null or empty list queries the next upcoming show instead.
	 * loadTask is cleared in both branches so loadWhatsOn can start again, but only while
	 * attached.
	 */
	@Override
	public final void onListLoaded(List items) {
		// stop loading
		Activity activity = getActivity();
		if (activity != null) {
			// got data?
			if ((items != null) && (items.size() != 0)) {
				// hide busy indicator
				applyState(STATE_CONTENT);
	
				if (adapter == null) {
					// create and set adapter
					adapter = new WhatsOnAdapter(activity, items);
					this.listView.setAdapter(adapter);
				} else {
					// remove all contents from adapter
					adapter.clear();
	
					// add all results to adapter
					for (Object item : items) {
						adapter.add((ShowItem) item);
					}
	
					// notify adapter to update controller
					adapter.notifyDataSetChanged();
				}
	
				// clean up
				loadTask = null;
			} else {
				// we're done loading the show items
				loadTask = null;
	
				// get the next show
				activity.getLoaderManager().restartLoader(ID_NEXTSHOW, null, this);
			}
		}
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object result) {
		Cursor cursor = (Cursor) result;

		// Results are dropped when the fragment is detached or the cursor is null or already
		// closed.
		if ((getActivity() != null) && (null != cursor) && (!cursor.isClosed())) {
			if (loader.getId() == ID_SHOWS) {
				// parse data
				this.loadTask = new ShowCursorTask(getActivity(), this.dataStore, this);
				this.loadTask.execute(cursor);
			}
			else {
				// load next show or show "event is over" state
				if (cursor.moveToFirst()) {
					// parse data
					String time = DateTimeUtils.format(getActivity(), DateFormatPattern.HHmm, AppUtils.getTime(cursor, "ShowTimeStart"));
					// At most one row arrives here because of LIMIT 1. With no row, the else
					// branch below shows the event-over state.
					Date date = AppUtils.getDate(cursor, "ShowDateTimeStart");
					Date today = new Date();
					String message;

					// Picks the message by how far away the show is. Strings 50203 (today) and
					// 50204 (tomorrow) take only the time; 50205 takes the date, then the time.
					if (DateTimeUtils.isSameDay(today, date)) {
						// today
						message = String.format(Locale.US, StringResources.from(getActivity()).get(50203), time);
					} else if (DateTimeUtils.isSameDay(DateTimeUtils.nextDay(today), date)) {
						// tomorrow
						message = String.format(Locale.US, StringResources.from(getActivity()).get(50204), time);
					} else {
						// some other date
						String showDate = DateTimeUtils.format(getActivity(), DateFormatPattern.dMMM, date);
						message = String.format(Locale.US, StringResources.from(getActivity()).get(50205), showDate,
								time);
					}

					// update text
					this.nextShowTimeView.setText(message);

					// set empty state
					applyState(STATE_EMPTY);
				}
				else {
					// set "event is over" state
					applyState(STATE_ERROR);
				}
			}
		}
	}
	
	@Override
	public void onLoaderReset(Loader loader) {}

	/**
	 * Returns null when detached. Both queries share one template, where %1$s is the time filter
	 * and %2$s the row limit.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader ret = null;
		if (getActivity() != null) {
			// In SQL this is compared as text against DATETIME() results, so the format must sort
			// the same way those values do.
			String nowSqlDate = QueryHelper.formatDate(new Date());
			String query;
			// The list window is the next 7 days: shows starting in it, ending in it, or running
			// across all of it. A missing end time counts as start plus 75 minutes, so a show that
			// began an hour ago with no end time is still listed.
			if (id == ID_SHOWS) {
				// construct query
				query = String.format(
						Locale.US,
						"SELECT ShowsExtended.object_type                        AS ObjectType, ShowsExtended.object_id                          AS ObjectId, ShowsExtended.object_title                              AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.gps_latitude                              AS Latitude, Venues.gps_longitude                             AS Longitude, Venues.title                                     AS VenueTitle, Venues._id                                       AS VenueId, DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, ShowsExtended.time_start                         AS ShowTimeStart, CASE  WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end)  END AS ShowDateTimeEnd, CASE  WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes')  ELSE ShowsExtended.time_end  END AS ShowTimeEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, ShowsExtended.tags                               AS Tags, 1                               AS TagType FROM ShowsExtended, Venues WHERE ( %1$s ) AND ShowsExtended.venue_id = Venues._id AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## ORDER BY ShowsExtended.date_start, ShowsExtended.time_start %2$s",
						String.format(
								Locale.US,
								"(ShowDateTimeStart >= '%1$s' AND ShowDateTimeStart <= DATETIME('%1$s', '+7 day')) OR (ShowDateTimeEnd >= '%1$s' AND ShowDateTimeEnd <= DATETIME('%1$s', '+7 day')) OR (ShowDateTimeStart <= '%1$s' AND ShowDateTimeEnd >= DATETIME('%1$s', '+7 day'))",
								nowSqlDate), "");
				
				ret = new SqlCursorLoader(getActivity(), query, this.dataStore);
			}
			else {
				// construct query
				query = String.format(
						Locale.US,
						"SELECT ShowsExtended.object_type                        AS ObjectType, ShowsExtended.object_id                          AS ObjectId, ShowsExtended.object_title                              AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.gps_latitude                              AS Latitude, Venues.gps_longitude                             AS Longitude, Venues.title                                     AS VenueTitle, Venues._id                                       AS VenueId, DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, ShowsExtended.time_start                         AS ShowTimeStart, CASE  WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end)  END AS ShowDateTimeEnd, CASE  WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes')  ELSE ShowsExtended.time_end  END AS ShowTimeEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, ShowsExtended.tags                               AS Tags, 1                               AS TagType FROM ShowsExtended, Venues WHERE ( %1$s ) AND ShowsExtended.venue_id = Venues._id AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## ORDER BY ShowsExtended.date_start, ShowsExtended.time_start %2$s",
						String.format(
								Locale.US,
								"ShowDateTimeStart >= '%1$s'",
								nowSqlDate), "LIMIT 1");
				
				// Takes only the first show starting at or after now, ordered by start date, then
				// start time.
				ret = new SqlCursorLoader(getActivity(), query, this.dataStore);
			}
		}
		
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * @see com.allevan.android.goevent.goframework.BaseFragment#getMetricsViewName()
	 */
	@Override
	public final String getMetricsViewName() {
		return "/schedule/whatson";
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Reloads on resume only when a refresh condition has been set and reports that it is met.
		if (this.refreshCondition != null && this.refreshCondition.isMet()) {
			reloadIfAttached();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public final boolean shouldRetainState() {
		return false;
	}

	@Override
	public final void onShown() {
		notifyShown();
		
		// Reloads every time the fragment is shown, as long as it is still attached.
		reloadIfAttached();
	}

	@Override
	public final void onHidden() {
		notifyHidden();
	}
	
	@Override
	public final void onLocationStateChanged(int event, Location location) {
		switch (event) {
			case LocationTracker.STATE_SEARCHING:
				// calculate delay until the next update
				long delay = Math.min(Math.max(this.locationProvider.getGpsStatus().getTimeToFirstFix(), 1000L), 5000L);
				// The first refresh waits for the time to first fix clamped to 1000..5000 ms. For
				// example, 300 gives 1000, 3000 stays 3000 and 8000 gives 5000. After that the
				// runnable repeats every minute.
				this.handler.postDelayed(this.refreshRunnable, delay);
				break;
			default:
				// refresh now and every minute
				loadWhatsOn();
				// Every other event loads now and schedules the next load one minute later.
				this.handler.postDelayed(this.refreshRunnable, 60000);
				break;
		}
	}
	
	/**
	 * <p>
	 * Reloads the {@link WhatsOnFragment} if attached.
	 */
	private void reloadIfAttached() {
		if (getActivity() != null) {
			loadWhatsOn();
		}
	}

	/**
	 * <p>
	 * Loads the shows to the "What's On" list.
	 */
	public final void loadWhatsOn() {
		// Skipped while a parse is pending, because loadTask is only cleared in onListLoaded.
		// getActivity() is not checked here, so callers must make sure the fragment is attached.
		if (this.loadTask == null) {
			getActivity().getLoaderManager().restartLoader(ID_SHOWS, null, this);
		}
	}

	/*
	 * Constants for static state 
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_CONTENT = STATE_LOADING + 1;
	private static final int STATE_EMPTY = STATE_CONTENT + 1;
	private static final int STATE_ERROR = STATE_EMPTY + 1;

	/**
	 * Applies the given static state.
	 * 
	 * @param state - The {@link WhatsOnFragment} static state to apply.
	 */
	private void applyState(int state) {
		// States 0 to 3 each set all four views, and any other value changes nothing. In the error
		// state the empty layout is INVISIBLE rather than GONE, so it still takes up layout space.
		switch (state) {
			case STATE_LOADING:
				this.progressBar.setVisibility(View.VISIBLE);
				this.contentLayout.setVisibility(View.INVISIBLE);
				this.emptyLayout.setVisibility(View.INVISIBLE);
				this.eventOverView.setVisibility(View.INVISIBLE);
				break;
			case STATE_CONTENT:
				this.progressBar.setVisibility(View.GONE);
				this.contentLayout.setVisibility(View.VISIBLE);
				this.emptyLayout.setVisibility(View.GONE);
				this.eventOverView.setVisibility(View.GONE);
				break;
			case STATE_EMPTY:
				this.progressBar.setVisibility(View.GONE);
				this.contentLayout.setVisibility(View.GONE);
				this.emptyLayout.setVisibility(View.VISIBLE);
				this.eventOverView.setVisibility(View.GONE);
				break;
			case STATE_ERROR:
				this.progressBar.setVisibility(View.GONE);
				this.contentLayout.setVisibility(View.GONE);
				this.emptyLayout.setVisibility(View.INVISIBLE);
				this.eventOverView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
		// Clicks come only from rows, and rows exist only after an adapter has been set, so
		// adapter is non-null here.
		final ShowItem item = (ShowItem) this.adapter.getItem(position);
		final int id = item.id;
		final int type = item.type;

		// The label is "/schedule/detail/", the type name from PreferenceKeys, then the id; id 42
		// ends in "/42".
		Analytics.from(this.getActivity()).trackEvent(
				"feature_whatson",
				"item_clic",
				String.format(Locale.US, "/schedule/detail/%s/%s", PreferenceKeys.getTypeName(type), Integer.valueOf(id))
		);

		startActivity(DetailIntentFactory.createDetailIntent(getActivity(), type, id));
	}
	
	/**
	 * Sets a {@link RefreshCondition} to the {@link WhatsOnFragment}.
	 * The {@link RefreshCondition} will be checked when this {@link WhatsOnFragment}
	 * is resumed and will reload the list if it is met. 
	 *
	 */
	public final void setRefreshCondition(RefreshCondition condition) {
		// The condition is read only in onResume; null turns off the reload on resume.
		this.refreshCondition = condition;
	}
}
