/*
 * Shows the list of shows held at one venue, with a toolbar action that opens the venue on a map.
 * onCreateView reads the venue id, attaches the toolbar and starts loadFilters. onCreateLoader
 * builds a SqlCursorLoader whose query selects that venue's shows with TagType 1 and a tag filter
 * marker. onLoadFinished then either creates the VenueShowAdapter and binds the list, or swaps the
 * cursor into the existing adapter, and derives the map intent from the first row's coordinates.
 * reloadData and onItemChosen drop the adapter so that the next load builds a new one, and
 * reloadData restarts loader 8. The fragment registers with SettingsManager in onCreate and
 * unregisters in onDestroy.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.ToolbarListener;
import com.allevan.android.goevent.config.DetailConfig;
import com.allevan.android.goevent.goframework.GOListFragment;
import com.allevan.android.goevent.goframework.RefreshRunnable;
import com.allevan.android.goevent.goframework.filter.FilterHelper;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.loader.SqlCursorLoader;
import com.allevan.android.goevent.goframework.manager.SettingsListener;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.section.DateTimeSectionKey;
import com.allevan.android.goevent.goframework.widget.CursorItemSpec;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.googlemap.GoogleMapActivity;
import com.allevan.android.livewire.R;

import java.util.Date;
import java.util.Locale;

public class VenueScheduleFragment extends GOListFragment implements LoaderManager.LoaderCallbacks,
		AdapterView.OnItemClickListener, ToolbarListener, SettingsListener {

	/**
	 * Null until the first finished load, and null again after reloadData or onItemChosen. That
	 * makes the next load build a new adapter and call bindList instead of updateList.
	 */
	VenueShowAdapter adapter;

	/**
	 * Read from the arguments in onCreateView. It is -1 when the arguments lack the key, and stays
	 * 0 when there are no arguments at all.
	 */
	private int venueId;
	/**
	 * Built in onLoadFinished only when the first row has both coordinates. It drives both the
	 * visibility of the locate action and what that action starts.
	 */
	private Intent mapIntent;

	/**
	 * Created with no looper argument, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();
	
	GCToolbar toolbar;
	
    @Override
    public void onLoadFinished(Loader loader, Object cursor0) {
    	
    	final Cursor cursor = (Cursor)cursor0;
    	
    	// Loads that arrive after the view is gone, or that carry a closed cursor, are ignored; a
    	// null cursor still reaches the adapter.
    	if (getView() != null && (cursor == null || !cursor.isClosed())) {
    		
			if (adapter == null) {
				
				adapter = new VenueShowAdapter(this, getActivity(), cursor,
						"Id", getTagFilter());
				
				// The current Date is captured once here for the section key; later loads go
				// through updateList with no new key.
				bindList(getView(), cursor, adapter, new DateTimeSectionKey(cursor,
						"ShowDateStart", "ShowTimeStart", new Date()), false);

			} else {
				
				adapter.swapCursor(cursor);

				updateList(getView(), cursor, null, false);

			}
			
			// Latitude and Longitude come from the Venues columns repeated on every row, so the
			// first row is enough.
			if (cursor != null && cursor.moveToFirst()) {
				
				if (!AppUtils.isNull(cursor, "Latitude")
						&& !AppUtils.isNull(cursor, "Longitude")) {
					
					mapIntent = GoogleMapActivity.createGoogleMapIntentForAVenue(
							getActivity().getApplicationContext(), venueId, cursor);
					
				}
				
				// Moving back to -1 leaves the cursor before its first row, as it was before this
				// check.
				cursor.moveToPosition(-1);
				
			}
			
			// Runs even when the cursor is null or empty; the action stays visible if an earlier
			// load set mapIntent.
			toolbar.findViewById(R.id.action_bar_locate).setVisibility(mapIntent == null ? View.GONE : View.VISIBLE);
			
			toolbar.refresh();
			
    	}
		
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		SettingsManager.getInstance(getActivity().getApplicationContext()).addListener(this);

	}

	@Override
	protected final TagFilter createDataSource(final Context context, final FilterHelper helper) {
		
		final Bundle args = getArguments();
		
		// Restricted tag ids win when both keys are present. The exclude branch also passes the
		// filter ids, which come back null if that key is absent. The 1 in each branch matches
		// TagType 1 in the loader query.
		if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
			
			return new TagFilter(context, helper,
					args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
					1);
			
		} else if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")){
			
			return new TagFilter(context, helper,
					args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
					args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
					1,
					51300);
			
		} else {
			
			return new TagFilter(context, helper,
					args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null,
					1,
					51300);
			
		}
		
	}

	@Override
	protected final CursorItemSpec[] getSortOptions(Context context) {
		
		return null;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.go_list_with_filter,
				container, false);

		Bundle args = getArguments();

		if (args != null) {

			venueId = args.getInt("com.allevan.android.goevent.extra.VENUE_ID", -1);

		}
		
		toolbar = new GCToolbar(getActivity(), this);
		toolbar.attach(rootView);

		loadFilters(getActivity().getApplicationContext(), new ViewTaskCallback(this, rootView));
		
		return rootView;

	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		SettingsManager.getInstance(getActivity().getApplicationContext()).removeListener(this);
		
	}

	@Override
	public final void scheduleRefresh(boolean refreshData) {
		
		// refreshData is ignored. Every call posts a RefreshRunnable, so the refresh runs on a
		// later turn of the handler's looper rather than inside the caller.
		handler.post(new RefreshRunnable(this));
		
	}

	@Override
	public void createToolbarOptions(GCToolbar toolbar) {
		
		// Adds the locate item whose visibility onLoadFinished sets from mapIntent.
		toolbar.addItem("gd_action_bar_locate", R.id.action_bar_locate,
				StringResources.getInstance(getActivity().getApplicationContext())
						.getString(100600));
		
	}

	@Override
	public void onToolbarItemSelected(View view, int id) {
		
		switch (id) {
		
			case R.id.action_bar_locate: {
				
				if (mapIntent != null) {
					
					startActivity(mapIntent);
					
				}
				
				break;
			
			}
		
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (adapter == null) {
			
			return;
			
		}
		
		// Clicks on disabled positions are ignored. The click position is used directly as the
		// cursor position.
		if (adapter.isEnabled(position)) {
			
			Cursor cursor = adapter.getCursor();
			cursor.moveToPosition(position);
			
			Bundle args = new Bundle();
			int type = AppUtils.getInt(cursor, "ObjectType");
			args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", AppUtils.getInt(cursor, "ObjectId"));
			args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);
			// DetailConfig.detailFor picks the detail screen from the row's ObjectType.
			openDetail(this, DetailConfig.detailFor(type), args);
			
		}
		
	}
	
	@Override
	public final void onItemChosen(CursorItemSpec sender) {

		adapter = null;

	}

	@Override
	public final void reloadData() {
		
		adapter = null;
		
		final LoaderManager lm = getActivity().getLoaderManager();
		// Restarting loader 8 discards its old load and calls onCreateLoader again, which reads
		// the current venueId and tag filter.
		lm.restartLoader(8, null, this);		
		
	}

    /* CREATE CURSOR LOADER */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	
    	final Loader<Cursor> loader;
    	
    	// Returns null when the fragment has no activity. The query mirrors the shows query in
    	// VenueDetailItems: %1$d takes venueId, and ##TAG_FILTER## stays in the string passed to
    	// SqlCursorLoader together with the tag filter.
    	if (getActivity() != null) {

	    	loader = new SqlCursorLoader(getActivity().getApplicationContext(),
	    			String.format("SELECT ShowsExtended.object_type"
								+ "                       AS ObjectType"
								+ ", ShowsExtended.object_id"
								+ "                         AS ObjectId"
								+ ", ShowsExtended.object_title"
								+ "                             AS Title"
								+ ", ShowsExtended.object_subtitle"
								+ "                          AS Subtitle"
								+ ", ShowsExtended.object_photo_suffix"
								+ " AS PhotoSuffix"
								+ ", Venues.title"
								+ "                            AS VenueTitle"
								+ ", Venues.subtitle"
								+ "                         AS VenueSubtitle"
								+ ", Venues.gps_latitude"
								+ "                     AS Latitude"
								+ ", Venues.gps_longitude"
								+ "                    AS Longitude"
								+ ", ShowsExtended._id"
								+ "                               AS Id"
								+ ", ShowsExtended.ref_date"
								+ "                          AS ShowDateStart"
								+ ", ShowsExtended.time_start"
								+ "                        AS ShowTimeStart"
								+ ", ShowsExtended.date_end"
								+ "                          AS ShowDateEnd"
								+ ", ShowsExtended.time_end"
								+ "                          AS ShowTimeEnd"
								+ ", ShowsExtended.tags"
								+ "                              AS Tags"
								+ ", 1"
								+ "                                               AS TagType"
								+ ", (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id)"
								+ " AS NbObjects"
								+ " FROM Venues, ShowsExtended"
								+ " WHERE Venues._id = %1$d"
								+ " AND ShowsExtended.venue_id = Venues._id"
								+ " ##TAG_FILTER##"
								+ " ORDER BY ShowsExtended.ref_date"
								+ ", ShowsExtended.date_start"
								+ ", ShowsExtended.time_start"
								+ ", ShowsExtended.time_end"
								+ ", ShowsExtended.object_title COLLATE LOCALIZED ASC",
								venueId), getTagFilter());
    	
    	} else {
    		
    		loader = null;
    		
    	}

        return loader;
        
    }
    
    @Override
	public void onLoaderReset(Loader loader) {}
    
    @Override
	public final String getMetricsViewName() {
		
		// For venue 42 this yields /schedule/venue/42; arguments without a venue id give
		// /schedule/venue/-1.
		if (getArguments() == null) {
			
			return "NO_ANALYTICS";
			
		} else {
			
			return String.format(Locale.US, "/schedule/venue/%s",
					getArguments().getInt("com.allevan.android.goevent.extra.VENUE_ID", -1));
			
		}
		
	}
	
}
