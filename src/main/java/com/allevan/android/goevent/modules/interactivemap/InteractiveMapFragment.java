package com.allevan.android.goevent.modules.interactivemap;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.SoundEffect;
import com.allevan.android.goevent.gcframework.util.SoundPlayer;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.MarkerSelectionListener;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.gcframework.widget.TiledScrollView;
import com.allevan.android.goevent.gcframework.widget.ToolbarListener;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.MapDataManager;
import com.allevan.android.goevent.goframework.manager.MapViewListener;
import com.allevan.android.goevent.goframework.manager.NoteType;
import com.allevan.android.goevent.goframework.manager.NoteViewFactory;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.map.MapDataSource;
import com.allevan.android.goevent.goframework.map.MapLoaderTask;
import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.provider.MapDatabaseHelper;
import com.allevan.android.goevent.goframework.provider.MarkersContract;
import com.allevan.android.goevent.goframework.widget.MapMarker;
import com.allevan.android.goevent.goframework.widget.MarkerListener;
import com.allevan.android.goevent.goframework.widget.MarkerScrollView;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Map screen backed by a tiled scroll view. It supplies tiles, sizes and the background colour to
 * that view, keeps user markers in the content provider, shows the user's location when the map
 * has geographic bounds, and opens callouts for annotations.
 */
public class InteractiveMapFragment extends BaseFragment implements LocationListener,
		View.OnTouchListener, MarkerSelectionListener, ToolbarListener, MapViewListener,
		MapDataSource, MarkerListener {
	
	/**
	 * Static, so every instance shares it. removeCallbacks with this instance's
	 * hideZoomControlsTask only cancels this fragment's pending hide.
	 */
	static final Handler zoomHideHandler = new Handler();
	
	SQLiteDatabase database;
	/**
	 * Unique number, row Id of Maps
	 */
	int mapId;
	/**
	 * Starts at 0, which is none of 1024–1028, so the first setViewState call always takes effect.
	 */
	private int viewState;
	
	boolean pinOnMap;
	int currentElementId;
	int currentElementType;
	int currentAnnotationId;
	
	Cursor annotationCursor;
	
	MarkerScrollView scrollView;
	ZoomControls zoomControls;
	
	LocationManager locationManager;
	
	/**
	 * Rectangle representing the 4 bounds of the map image on the surface of earth
	 */
	private double	topLeftLatitude;
	/**
	 * The spans are bottom-right minus top-left. With a north-west top-left corner, latitudeSpan
	 * is negative and longitudeSpan is positive, and onLocationChanged depends on those signs.
	 */
	private double topLeftLongitude;
	private double latitudeSpan;
	private double longitudeSpan;
	
	/**
	 * Reused across showAnnotation calls instead of being allocated per tap.
	 */
	final Rect selectionBounds = new Rect();
	final MapMarker calloutMarker = new MapMarker();
	
	/**
	 * State feedback view and map root view.
	 */
	private StatefulView statefulView;
	private View mapRootView;
	
	private Handler handler = new Handler();
	
	private MapLoaderTask mapLoadTask;
	
	/**
	 * base width of the current map
	 */
	private int mapWidth;
	
	/**
	 * base height of the current map
	 */
	private int mapHeight;
	
	/**
	 * base tile size for current map
	 */
	private int tileSize;

	/**
	 * base map level (zoom)
	 */
	private int mapLevel;

	/**
	 * number of available columns based on base level
	 */
	private int maxTilesColumns;

	/**
	 * number of available rows based on base level
	 */
	private int maxTilesRows;

	/**
	 * background color of the map
	 */
	private int mapBackgroundColor;
	
	/**
	 * Detects if map as a bounds defined by the latitude and the longitude.
	 */
	private boolean hasLocationBounds;
	
	/**
	 * Detects if the map is defined by an id in the database.
	 */
	private boolean hasMap = false;
	
	/**
	 * Note view shown for maps that allow pins.
	 */
	private View mapNoteView;
	
	/**
	 * Hides the zoom controls after a delay.
	 */
	Runnable hideZoomControlsTask = new ZoomHideTask(this);
	View.OnClickListener markerClickListener = new MarkerClickListener(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// show a notification while the maps are being fetched, if required
		MapDataManager mm = MapDataManager.getInstance(this.getActivity()
				.getApplicationContext());
		if (mm.shouldSyncMaps()) {
			NotificationManager notificationManager = (NotificationManager) this
					.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent = new Intent(this.getActivity().getApplicationContext(),
					MapSyncingService.class);
			// The job type value is passed through unchanged to MapSyncingService.
			intent.putExtra("com.allevan.android.goevent.extra.JOB_TYPE", 514);
			// Request code 0 and flags 0 mean a later call with an equal intent gets the existing
			// PendingIntent back.
			PendingIntent pending = PendingIntent.getService(this.getActivity()
					.getApplicationContext(), 0, intent, 0);

			Notification notification = new NotificationCompat.Builder(this.getActivity()
					.getApplicationContext())
					.setSmallIcon(R.drawable.ic_stat_bar)
					.setWhen(System.currentTimeMillis())
					.setContentTitle(getString(R.string.app_name))
					.setContentText(
							StringResources.getInstance(this.getActivity().getApplicationContext())
									.getString(102710))
					.setTicker(
							StringResources.getInstance(this.getActivity().getApplicationContext())
									.getString(102709)).setContentIntent(pending).build();
			// The fixed notification id makes repeated calls replace the notification instead of
			// adding more.
			notificationManager.notify(R.id.notification_show_map_fetching, notification);
		}

		locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);
		
		Bundle arguments = this.getArguments();
		// The arguments bundle must be present. A missing map id gives -1, which is then checked
		// like any other id.
		mapId = arguments.getInt("com.allevan.android.goevent.extra.MAP_ID", -1);

		View fragmentRoot = inflater.inflate(R.layout.interactivemap, container, false);

		/*
		 * retrieve all interactive map text dependencies
		 */
		StringResources strings = StringResources.getInstance(getActivity().getApplicationContext());

		/*
		 * retrieve the stateful view and display/configure it
		 */
		this.mapRootView = fragmentRoot.findViewById(R.id.map_root);
		this.statefulView = (StatefulView) fragmentRoot.findViewById(R.id.stateful_view);
		this.statefulView.setLoadingText(strings.getString(50700));
		this.statefulView.setErrorText(strings.getString(50700));
		this.statefulView.setButtonText(strings.getString(110));
		this.statefulView.setEmptyImageName("design_general_empty");

		scrollView = (MarkerScrollView) fragmentRoot.findViewById(R.id.scroll_view);
		scrollView.setMapId(mapId);
		
		scrollView.setOnTouchListener(this);
		scrollView.setScrollListener(new MarkerScrollListener(this, scrollView));

		// Register this fragment as marker selection listener of the scroll view.
		scrollView.setMarkerSelectionListener(this);

		zoomControls = (ZoomControls) fragmentRoot.findViewById(R.id.zoom_controls);
		if (zoomControls != null) {
			zoomControls.setOnZoomInClickListener(new ZoomInClickListener(this));
			zoomControls.setOnZoomOutClickListener(new ZoomOutClickListener(this));
			
			// Initiate hiding of zoom controls after short delay
			zoomHideHandler.postDelayed(hideZoomControlsTask, 3000);
		}
		
		/*
		 * retrieve map manager instance and register map display as listener
		 */
		MapDataManager mapDataManager = MapDataManager.getInstance(getActivity());
		// Paired with removeListener in onDestroy.
		mapDataManager.addListener(this);

		// Stays open for the fragment's lifetime. loadMapData, showAnnotation and the annotation
		// cursor read from it, and onDestroy closes it.
		database = new MapDatabaseHelper(getActivity().getApplicationContext())
				.getReadableDatabase();
		
		/*
		 * retrieve the data for the requested map and display it when
		 * successful, or immediately display the error when not
		 */
		if (!mapDataManager.isMapAvailable(this.getActivity().getApplicationContext(), mapId)) {
			// An unavailable map goes straight to the error feedback and no load is attempted.
			this.setViewState(1028);
		} else {
			// Loading feedback shows first. It switches to the map at once if the data is already
			// local; otherwise onMapLoaded or onMapLoadFailed picks the next state.
			this.setViewState(1024);

			if (loadMapData(fragmentRoot)) {
				this.setViewState(1027);
			} else {
				this.startMapLoad();
			}
		}

		return fragmentRoot;
	}
	
	/**
	 * Manages the start of loading of a map.
	 */
	final void startMapLoad() {
		// Only one load runs at a time. The task reference is cleared in onMapLoaded,
		// onMapLoadFailed and onDestroy, which allows a new load.
		if (this.mapLoadTask == null) {
			this.mapLoadTask = new MapLoaderTask(this.getActivity(), this, mapId);
			this.mapLoadTask.execute((Void) null);
		}
	}
	
	/**
	 * Manages feedback for map download and connectivity.
	 * 
	 * @param newViewState
	 *        1024 and 1025 show the loading feedback, 1026 the offline
	 *        feedback, 1027 the map and 1028 the error feedback.
	 */
	final void setViewState(final int newViewState) {
		// Setting the current state again does nothing, so repeated calls cost nothing.
		if (this.viewState != newViewState) {
			this.viewState = newViewState;

			/*
			 * This sets the appropriate visibility for each child element when
			 * the stateful view is in its different states.
			 */
			this.statefulView.setVisibility(((newViewState == 1025)
					|| (newViewState == 1024) || (newViewState == 1028) || (newViewState == 1026)) ? View.VISIBLE : View.GONE);


			
			// Only 1027 shows the map. Any value outside 1024–1028 hides both the map and the
			// feedback.
			this.mapRootView.setVisibility((newViewState == 1027) ? View.VISIBLE : View.GONE);				

			/* set the appropriate feedback status */
			if ((newViewState == 1025)
					|| (newViewState == 1024)) {
				this.statefulView.setStatus(StatefulView.STATE_LOADING);
			} else if (newViewState == 1028) {
				this.statefulView.setStatus(StatefulView.STATE_EMPTY);
			} else if (newViewState == 1026) {
				this.statefulView.setStatus(StatefulView.STATE_ERROR);
			}
		}
	}
	
	/**
	 * Loads the map settings and markers; returns whether the map exists.
	 */
	private boolean loadMapData(View root) {
		// Retrieves from data base the map data for a given map id
		this.hasMap = false;
		
		// Locale.US keeps the id in ASCII digits whatever the device locale.
		String query = String
				.format(Locale.US,
						"SELECT Maps._id, Maps.width, Maps.height, Maps.background, Maps.pin_on_map, Maps.top_left_latitude, Maps.top_left_longitude, Maps.bottom_right_latitude, " +
						"Maps.bottom_right_longitude, Maps.level, Maps.tile_size, Maps.max_tiles_columns, Maps.max_tiles_rows FROM Maps WHERE Maps._id = %1$d ",
						this.mapId);
		
		Cursor cursor = QueryHelper.query(this.database, query);
		
		double bottomRightLatitude = 0;
		double bottomRightLongitude = 0;
		
		if (cursor != null) {
			
			// With no row, hasMap stays false and the size and bound fields keep their earlier
			// values.
			if (cursor.moveToFirst()) {
				this.mapWidth = cursor.getInt(1);
				this.mapHeight = cursor.getInt(2);
				// A background string that Color.parseColor cannot read throws and ends the whole
				// load.
				this.mapBackgroundColor = Color.parseColor(cursor.getString(3));
				this.pinOnMap = cursor.getInt(4) != 0;
				this.topLeftLatitude = cursor.getDouble(5);
				this.topLeftLongitude = cursor.getDouble(6);
				bottomRightLatitude = cursor.getDouble(7);
				bottomRightLongitude = cursor.getDouble(8);
				this.mapLevel = cursor.getInt(9);
				this.tileSize = cursor.getInt(10);
				this.maxTilesColumns = cursor.getInt(11);
				this.maxTilesRows = cursor.getInt(12);
				
				this.hasMap = true;
			}
			
			cursor.close();
		}
		
		if (hasMap) {
			
			// Markers are added to the scroll view in ascending position_y order.
			Cursor markersCursor = getActivity()
					.getContentResolver()
					.query(MarkersContract.CONTENT_URI,
							MarkersProjection.COLUMNS,
							"map_id=?", new String[] { Long.toString(mapId) },
							"position_y ASC");
			
			if (markersCursor != null) {
				while (markersCursor.moveToNext()) {
					MapMarker element = new MapMarker();
					element.markerId = markersCursor.getInt(0);
					element.posX = markersCursor.getInt(1);
					element.posY = markersCursor.getInt(2);
					element.title = markersCursor.getString(3);
					element.subtitle = markersCursor.getString(4);
					this.scrollView.addMarker(element);
				}
				markersCursor.close();
			}
			
			this.scrollView.setMarkerListener(this);
			
			// Newest annotation first. findAnnotationAt returns the first row that contains the
			// point, so where annotations overlap the highest _id wins.
			String annotationsQuery = String
			.format(Locale.US,
					"SELECT Annotations._id, Annotations.x, Annotations.y, Annotations.width, Annotations.height, Annotations.element_id, " +
					"Annotations.type, Annotations.generic FROM Annotations WHERE Annotations.map_id = %1$d ORDER BY Annotations._id DESC",
					mapId);

			// Kept open for hit tests and closed in onDestroy.
			this.annotationCursor = QueryHelper.query(this.database, annotationsQuery);
			
			// Example: a top-left latitude of 48.010 and a bottom-right latitude of 48.000 give a
			// span of -0.010.
			this.latitudeSpan = bottomRightLatitude - this.topLeftLatitude;
			this.longitudeSpan = bottomRightLongitude - this.topLeftLongitude;
			// A zero span on either axis means the map has no bounds. Location tracking then stays
			// off, and onLocationChanged never divides by a zero span.
			this.hasLocationBounds = this.latitudeSpan != 0 && this.longitudeSpan != 0;
			
			// Activate user location only if the map has bounds
			if (this.hasLocationBounds) {
				// Drops earlier registrations, then registers with every enabled provider at 1000
				// ms and 5 m minimums.
				this.locationManager.removeUpdates(this);
				List<String> activeProviders = this.locationManager.getProviders(true);
				for (String provider : activeProviders) {
					this.locationManager.requestLocationUpdates(provider, 1000, 5,
							this);
				}
			}
			
			// Show the map note when pins can be placed on the map
			if (this.pinOnMap) {
				// Only maps that allow pins get the note view; onStop closes it.
				this.mapNoteView = NoteViewFactory.getInstance(this.getActivity()
						.getApplicationContext()).create(this.getActivity().getLayoutInflater(), NoteType.MAP_NOTE, this.getActivity().getWindow().getDecorView(), this.getResources().getConfiguration().orientation);
			}

			this.scrollView.reload();
			
			// Create a GCToolbar for the action bar of this Activity / Fragment

			GCToolbar toolbar = new GCToolbar(getActivity(), this);
			// createToolbarOptions reads hasMap and pinOnMap, and both are set above by this
			// point.
			toolbar.attach(root);

		}
		
		return this.hasMap;
	}
	
	/* @see com.allevan.android.goevent.gcframework.widget.ToolbarListener#createToolbarOptions(com.allevan.android.goevent.gcframework.widget.GCToolbar) */
	@Override
	public void createToolbarOptions(GCToolbar toolbar) {
		if (this.hasMap && this.pinOnMap) {
			toolbar.addItem("gd_action_bar_add", R.id.action_bar_add, StringResources.getInstance(getActivity()
				.getApplicationContext()).getString(102703));
		}
	}

	/* @see com.allevan.android.goevent.gcframework.widget.ToolbarListener#onToolbarItemSelected(android.view.View, int) */
	@Override
	public void onToolbarItemSelected(View view, int itemId) {
		
		switch (itemId) {
			case R.id.action_bar_add: {

				/*
				 * determine a good place on the map to place the new map
				 * element
				 */
				int elementX = (int) ((this.scrollView.getWidth() / 2f + this.scrollView.getOffsetX()) / this.scrollView.getScale());
				// This is the viewport centre in unscaled map coordinates. Example: width 800,
				// offset 200 and zoom 2 give (400 + 200) / 2 = 300.
				int elementY = (int) ((this.scrollView.getHeight() / 2f + this.scrollView.getOffsetY())  / this.scrollView.getScale());
				
				ImageView selectedElement = this.scrollView.getUserMarkerView();
				
				// The user-location pin is used instead of the centre when it is visible and
				// inside the viewport.
				if ((selectedElement != null)
						&& (selectedElement.getVisibility() == View.VISIBLE)) {

					TiledScrollView.LayoutParams params = (TiledScrollView.LayoutParams) selectedElement.getLayoutParams();
					int posX = params.x;
					int posY = params.y;

					// The pin's map position is scaled to screen pixels so it can be compared with
					// the scroll offsets.
					int x = (int) (posX * this.scrollView.getScale());
					int y = (int) (posY * this.scrollView.getScale());

					if ((this.scrollView.getOffsetX() <= x)
							&& (this.scrollView.getOffsetX() + this.scrollView.getWidth() >= x)
							&& (this.scrollView.getOffsetY() <= y)
							&& (this.scrollView.getOffsetY() + this.scrollView.getHeight() >= y)) {
						// Unscaled coordinates, the same space as the centre values above.
						elementX = posX;
						elementY = posY;
					}
				}
				
				// Creates a default new element at the given position.
				this.addMarkerAt(elementX, elementY);

			} break;
			case R.id.action_bar_search:
				super.onSearchRequested();
				break;
		}
	}
	
	@Override
	public final boolean onSearchRequested() {
		return super.onSearchRequested();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Activate location service on resume
		if (this.hasLocationBounds) {
			// onPause removed the updates, so they are registered again here.
			List<String> activeProviders = this.locationManager.getProviders(true);
			for (String provider : activeProviders) {
				this.locationManager.requestLocationUpdates(provider, 1000, 5,
						this);
			}
		}
	}
	
	/* @see com.allevan.android.goevent.goframework.BaseFragment#onPause() */
	@Override
	public void onPause() {
		super.onPause();
		
		// Deactivate location service on pause
		this.locationManager.removeUpdates(this);
		
		// Save the current state of the scroll view here to database
		// After this point, the content provider should return updated values
		if (this.pinOnMap) {
			// Every marker is written with its _id, position, title and subtitle, edited or not.
			// An empty list sends an empty array.
			List<MapMarker> markers = this.scrollView.getMarkers();
			ContentValues[] values = new ContentValues[markers.size()];
			
			int i = 0;
			for (MapMarker marker : markers) {
				ContentValues cv = new ContentValues();
				cv.put("_id", marker.markerId);
				cv.put("position_x", marker.posX);
				cv.put("position_y", marker.posY);
				cv.put("title", marker.title);
				cv.put("subtitle", marker.subtitle);
				
				values[i] = cv;
				i++;
			}
			
			/*
			 * Last, insert all markers as bulk
			 */
			getActivity().getContentResolver().bulkInsert(
				MarkersContract.CONTENT_URI, values);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Close the map note view
		if (this.mapNoteView != null && this.mapNoteView.getVisibility() == View.VISIBLE) {
			// Closing goes through the note's own click handling.
			this.mapNoteView.performClick();
		}
	}
	
	/* @see com.allevan.android.goevent.goframework.BaseFragment#onDestroy() */
	@Override
	public void onDestroy() {
		
		// The cursor is closed before the database it reads from.
		if (this.annotationCursor != null) {
			this.annotationCursor.close();
		}
		
		this.database.close();
		
		// Unregistering stops onMapDataChanged from posting refreshes for a destroyed fragment.
		MapDataManager
				.getInstance(getActivity().getApplicationContext())
				.removeListener(
						this);

		
		if (this.mapLoadTask != null) {
			// Cancelling keeps onMapLoaded and onMapLoadFailed from running after destruction.
			this.mapLoadTask.cancelLoad();
			this.mapLoadTask = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		
		double currentLatitude = loc.getLatitude();
		double currentLongitude = loc.getLongitude();
		
		// This containment test holds only when latitudeSpan is at most 0 and longitudeSpan is at
		// least 0. With other signs, validPosition is false for every location except on a
		// zero-span axis.
		boolean validPosition = currentLatitude >= this.topLeftLatitude + this.latitudeSpan
				&& currentLatitude <= this.topLeftLatitude
				&& currentLongitude <= this.topLeftLongitude + this.longitudeSpan
				&& currentLongitude >= this.topLeftLongitude;
		
		// Degrees from the top-left corner are divided by degrees per pixel at zoom level 1.
		// Example: a span of 0.01 over 1000 px is 0.00001 per px, so an offset of 0.004 gives x =
		// 400.
		if (validPosition) {
			// Here the user location is on the map
			// Reports the current location on the canvas through the scroll view
			int x = (int) (Math.abs(loc.getLongitude()
					- this.topLeftLongitude) / Math.abs(this.longitudeSpan / this.getMapWidth(1)));
			
			int y = (int) (Math.abs(loc.getLatitude()
					- this.topLeftLatitude) / Math.abs(this.latitudeSpan / this.getMapHeight(1)));
			
			this.scrollView.setUserMarkerPosition(x, y);
		} else {
			// This hides the user location on map
			this.scrollView.setUserMarkerPosition(-1, -1);
		}
	}
	
	/**
	 * Status and provider changes are ignored; the providers are fixed when updates are
	 * registered.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public final void onMarkerAction(MapMarker marker) {
		
		Intent editMarker = new Intent(getActivity()
				.getApplicationContext(), EditMarkerActivity.class);
		editMarker.putExtra("com.allevan.android.goevent.extra.MARKER_ID", marker.markerId);
		editMarker.putExtra("com.allevan.android.goevent.extra.MARKER_TITLE", marker.title);
		editMarker.putExtra("com.allevan.android.goevent.extra.MARKER_DESCRIPTION", marker.subtitle);
		editMarker.putExtra("com.allevan.android.goevent.extra.MAP_ID", mapId);
		editMarker.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
		// The same request code is matched in onActivityResult.
		startActivityForResult(editMarker, 1621);
	}
	
	/* @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent) */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if ((requestCode == 1621) && (data != null)) {
			// An absent id reads as -1, and then nothing is changed.
			long selectedMarkerId = data.getLongExtra("com.allevan.android.goevent.extra.MARKER_ID", -1);
			
			if (selectedMarkerId != -1) {
				switch (resultCode) {
					// -2 removes the marker, 0 (RESULT_CANCELED) leaves it unchanged, and any
					// other code copies the returned title and description onto it.
					case -2: {
						this.scrollView.removeMarkerById(selectedMarkerId);

					}
						break;
					case Activity.RESULT_CANCELED:
						break;
					default: {

						MapMarker selectedMarker = this.scrollView.findMarkerById(selectedMarkerId);
						if (selectedMarker != null) {
							selectedMarker.title = data.getStringExtra("com.allevan.android.goevent.extra.MARKER_TITLE");
							selectedMarker.subtitle =

							data.getStringExtra("com.allevan.android.goevent.extra.MARKER_DESCRIPTION");

							this.scrollView.updateMarker(selectedMarker);
						}
					}
						break;

				}
			}
		}
	}
	
	final void addMarkerAt(final int locx, final int locy) {
		
		/*
		 * create a defaulted map element and insert it in the content provider
		 */
		String title = StringResources.getInstance(getActivity().getApplicationContext()).getString(102701);
		String subtitle = StringResources.getInstance(getActivity().getApplicationContext()).getString(104);
		
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("subtitle", subtitle);
		values.put("position_x", locx);
		values.put("position_y", locy);
		values.put("map_id", mapId);
		
		// The new row id is taken from the last segment of the returned URI. A null URI or a
		// missing segment adds nothing to the view, and a segment that is not numeric throws
		// NumberFormatException.
		Uri uri = getActivity().getContentResolver().insert(MarkersContract.CONTENT_URI,
				values);
		
		if (uri != null) {
			String lastPathSegment = uri.getLastPathSegment();
			
			if (lastPathSegment != null) {
				MapMarker element = new MapMarker();
				element.markerId = Long.parseLong(lastPathSegment);
				element.posX = locx;
				element.posY = locy;
				element.title = title;
				element.subtitle = subtitle;

				this.scrollView.addMarker(element);
				SoundPlayer
				.play(getActivity().getApplicationContext(), SoundEffect.PinDrop);
			}
		}

		// Runs even when the insert added nothing to the view.
		this.scrollView.setModified(true);
	}
	
	/**
	 * Returns the cursor position of the annotation containing the given
	 * point, or -2 when none contains it.
	 */
	int findAnnotationAt(int x, int y, Rect bounds) {
		// Rewinds on every call so the scan starts at the first row. On a match the cursor stays
		// on that row for the caller. -2 is never a valid cursor position.
		Cursor cursor = this.annotationCursor;
		if (cursor != null) {
			cursor.moveToPosition(-1);
			do {
				if (!cursor.moveToNext()) {
					return -2;
				}
				int left = cursor.getInt(1);
				int top = cursor.getInt(2);
				// Columns 3 and 4 are width and height. Rect.contains excludes the right and
				// bottom edges, and an annotation with zero width or height never matches.
				bounds.set(left, top, cursor.getInt(3) + left, cursor.getInt(4) + top);
			} while (!bounds.contains(x, y));
			return cursor.getPosition();
		}
		return -2;
	}
	
	/**
	 * Shows the callout of the given element's annotation on this map, or a
	 * toast when the element has no annotation on it.
	 */
	void showAnnotation(int annotationId, int elementId, int elementType) {
		// Content comes from the event database, separate from the map database. It is the shared
		// connection, so it stays open.
		SQLiteDatabase contentDatabase = DatabaseHelper.getInstance(getActivity()
				.getApplicationContext()).getDatabase();
		Cursor elementCursor;
		// Only types 0, 2, 4 and 7 are looked up. Any other type gets no cursor and ends in the
		// toast.
		switch (elementType) {
			case 0:
				elementCursor = QueryHelper.query(contentDatabase,
						String.format(Locale.US,
						"SELECT Events._id             AS Id, Events.title            AS Title, Events.subtitle        AS Subtitle, Events.photo_credit    AS PhotoCredit, Events.photo_credit2    AS PhotoCredit2, Events.photo_suffix   AS PhotoSuffix, Events.photo_suffix2  AS PhotoSuffix2, Events.description        AS Description, Events.link1            AS Link1, Events.link2            AS Link2, Events.link3            AS Link3, Events.link4            AS Link4, Events.link5            AS Link5, Events.link6            AS Link6, Events.generic1        AS Generic1, Events.generic2        AS Generic2, Events.generic3        AS Generic3, Events.generic4        AS Generic4, Events.generic5        AS Generic5, Events.generic6        AS Generic6, Events.tags         AS Tags FROM Events WHERE Events._id = %1$d",
						elementId));
				break;
			case 2:
				elementCursor = QueryHelper.query(contentDatabase,
						String.format(Locale.US,
						"SELECT Artists._id            AS Id, Artists.title           AS Title, Artists.subtitle       AS Subtitle, Artists.photo_credit   AS PhotoCredit, Artists.photo_credit2  AS PhotoCredit2, Artists.photo_suffix   AS PhotoSuffix, Artists.photo_suffix2  AS PhotoSuffix2, Artists.description     AS Description, Artists.country         AS ArtistCountry, Artists.style           AS ArtistStyle, Artists.link1             AS Link1, Artists.link2             AS Link2, Artists.link3             AS Link3, Artists.link4             AS Link4, Artists.link5             AS Link5, Artists.link6             AS Link6, Artists.generic1       AS Generic1, Artists.generic2       AS Generic2, Artists.generic3       AS Generic3, Artists.generic4       AS Generic4, Artists.generic5       AS Generic5, Artists.generic6       AS Generic6, Artists.tags         AS Tags FROM Artists WHERE Artists._id = %1$d",
						elementId));
				break;
			case 4:
				elementCursor = QueryHelper.query(contentDatabase,
						String.format(Locale.US,
						"SELECT Venues._id             AS Id, Venues.title            AS Title, Venues.subtitle        AS Subtitle, Venues.photo_credit    AS PhotoCredit, Venues.photo_credit2    AS PhotoCredit2, Venues.photo_suffix   AS PhotoSuffix, Venues.photo_suffix2  AS PhotoSuffix2, Venues.gps_latitude    AS Latitude, Venues.gps_longitude   AS Longitude, Venues.title            AS VenueTitle, Venues.subtitle        AS VenueSubtitle, Venues.description        AS Description, Venues.link1            AS Link1, Venues.link2            AS Link2, Venues.link3            AS Link3, Venues.link4            AS Link4, Venues.link5            AS Link5, Venues.link6            AS Link6, Venues.generic1       AS Generic1, Venues.generic2       AS Generic2, Venues.generic3       AS Generic3, Venues.generic4       AS Generic4, Venues.generic5       AS Generic5, Venues.generic6       AS Generic6, Venues.tags         AS Tags, 4                   AS TagType FROM Venues WHERE Venues._id = %1$d",
						elementId));
				break;
			case 7:
				elementCursor = QueryHelper.query(contentDatabase,
						String.format(Locale.US, "SELECT value AS Title FROM Texts WHERE foreign_id=%1$d AND type=5",
						elementId));
				break;
			default:
				elementCursor = null;
				break;
		}
		
		boolean found = false;
		if (elementCursor != null) {
			if (elementCursor.moveToFirst()) {
				String title = AppUtils.getString(elementCursor, "Title");
				// An annotationId of -1 leaves out the _id filter, so the element's lowest-id
				// annotation on this map is used. The inserted clause ends with a space before
				// ORDER.
				String query = String.format(Locale.US,
						"SELECT Annotations._id, Annotations.x, Annotations.y, Annotations.width, Annotations.height,Annotations.generic FROM Annotations WHERE Annotations.map_id = %1$d AND Annotations.element_id = %2$d %3$sORDER BY Annotations._id ASC",
						this.mapId, elementId,
						annotationId != -1 ? String.format(Locale.US, "AND Annotations._id = %1$d ", annotationId) : "");
				Cursor annotation = QueryHelper.query(this.database, query);
				if (annotation != null) {
					if (annotation.moveToFirst()) {
						// Only move the callout when another annotation is selected
						if (this.currentElementId != elementId || this.currentElementType != elementType
								|| this.currentAnnotationId != annotationId) {
							this.currentElementId = elementId;
							this.currentElementType = elementType;
							this.currentAnnotationId = annotationId;
							this.selectionBounds.left = annotation.getInt(1);
							this.selectionBounds.top = annotation.getInt(2);
							this.selectionBounds.right = this.selectionBounds.left + annotation.getInt(3);
							this.selectionBounds.bottom = this.selectionBounds.top + annotation.getInt(4);
							// Converts map coordinates to marker coordinates. Example: marker
							// scale 1 and map scale 0.5 give a factor of 2, so centre (100, 50)
							// becomes (200, 100).
							float scale = this.scrollView.getMarkerScale() / this.scrollView.getMapScale();
							this.calloutMarker.posX = (int) (this.selectionBounds.centerX() * scale);
							this.calloutMarker.posY = (int) (scale * this.selectionBounds.centerY());
							this.calloutMarker.title = title;
							this.calloutMarker.clickListener = this.markerClickListener;
							this.scrollView.showZoneCallout(this.calloutMarker, true, this.currentElementId, this.currentElementType);
						}
						found = true;
					}
					annotation.close();
				}
			}
			elementCursor.close();
		}
		
		// Reached for an unknown type, a missing element row, or an element with no annotation on
		// this map.
		if (!found) {
			AppUtils.showShortToast(getActivity().getApplicationContext(),
					StringResources.getInstance(getActivity().getApplicationContext()).getString(102705), "DEFAULT_BACKGROUND");
		}
	}
	
	void showReloadingState() {
		this.setViewState(1025);
	}
	
	/**
	 * Clears the selection, the user location and all markers from the map.
	 */
	void resetMap() {
		this.scrollView.reset();
		// Setting -1 makes the next showAnnotation for an existing element differ from the stored
		// selection, so the callout is shown again.
		this.currentElementId = -1;
		this.currentElementType = -1;
		this.scrollView.showZoneCallout(null, false, 0, 0);
		this.scrollView.setUserMarkerPosition(-1, -1);
		this.locationManager.removeUpdates(this);
		// Iterates over a clone because removeMarker changes the list. getMarkers must return a
		// LinkedList, or the cast throws ClassCastException.
		for (MapMarker marker : (LinkedList<MapMarker>) ((LinkedList<MapMarker>) this.scrollView.getMarkers()).clone()) {
			this.scrollView.removeMarker(marker);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Remove any pending posts of callbacks to hideHandler that have not
		// yet been executed
		zoomHideHandler.removeCallbacks(this.hideZoomControlsTask);
		
		// Add a new post to hideHandler to hide the zoom controls after a delay
		zoomHideHandler.postDelayed(this.hideZoomControlsTask, 3000);
		
		// Make zoom buttons visible
		if (this.zoomControls.getVisibility() != View.VISIBLE) {

			// Every touch restarts the 3000 ms hide timer. Returning the child's onTouchEvent
			// result lets the scroll view still handle the gesture.
			this.zoomControls.show();
		}
		
		// Return the event to the child view
		return view.onTouchEvent(event);
	}
	
	@Override
	public final Bitmap getTileBitmap(int row, int column, int zoomLevel) {
		try {
			// A detached fragment has no activity, and tiles requested then come back null. A read
			// failure also returns null, as does undecodable data from decodeStream. The tile's
			// stream is closed once it is decoded.
			if (this.getActivity() != null) {
				InputStream tile = MapDataManager.getInstance(this.getActivity()
					.getApplicationContext()).openTile(this.getActivity().getApplicationContext(), this.mapId, row, column, zoomLevel);
				try {
					return BitmapFactory.decodeStream(tile);
				} finally {
					tile.close();
				}
			}
		} catch (IOException e) {
			// Unable to read tile
		}
		
		return null;
	}
	
	@Override
	public final void onMapDataChanged() {
		// The handler was created with the fragment, so the refresh runs on the thread that built
		// this fragment, whatever thread calls this.
		this.handler.post(new MapRefreshTask(this));
	}
	
	@Override
	public final int getBaseLevel() {
		
		return this.mapLevel;
	}
	
	@Override
	public final int getColumnCount(final int zoomLevel) {
		int divisor = this.zoomDivisor(zoomLevel);
		
		// Ceiling division: 10 columns with a divisor of 4 give 3.
		return this.maxTilesColumns % divisor != 0 ? (this.maxTilesColumns / divisor) + 1
				: this.maxTilesColumns / divisor;
		
	}
	
	@Override
	public final int getRowCount(final int zoomLevel) {
		int divisor = this.zoomDivisor(zoomLevel);
		
		return this.maxTilesRows % divisor != 0 ? (this.maxTilesRows / divisor) + 1
				: this.maxTilesRows / divisor;
	}
	
	/**
	 * Returns the result of 2^(baseZoomLevel-zoomLevel)
	 * 
	 * @param zoomLevel
	 *        The zoom Level
	 * @return int A divisor
	 */
	private int zoomDivisor(int zoomLevel) {
		// Example: base level 3 and zoom 1 give 4. zoomLevel must not exceed mapLevel, because a
		// fractional power casts to 0 and the callers divide by it, throwing ArithmeticException.
		return (int) Math.pow(2, this.mapLevel - zoomLevel);
	}
	
	@Override
	public final int getBackgroundColor() {
		
		return this.mapBackgroundColor;
	}
	
	@Override
	public final void onMapLoaded() {
		// Cleared before loadMapData so a later startMapLoad can start a new task.
		this.mapLoadTask = null;
		this.setViewState(1027);
		this.loadMapData(this.getView());
	}
	
	@Override
	public final void onMapLoadFailed() {
		this.mapLoadTask = null;
		// The offline feedback lets the user retry.
		this.setViewState(1026);
	}

	@Override
	public final int getTileSize() {
		
		return this.tileSize;
	}
	
	@Override
	public final int getMapWidth(int zoomLevel) {
		
		// Integer division truncates: 1000 / 4 = 250, and 1001 / 4 is also 250.
		return this.mapWidth / zoomDivisor(zoomLevel);
	}
	
	@Override
	public final int getMapHeight(int zoomLevel) {
		
		return this.mapHeight / zoomDivisor(zoomLevel);
	}
	
	@Override
	public final String getMetricsViewName() {
		
		return String.format(Locale.US, "/map/interactive/%d", this.mapId);
	}
}
