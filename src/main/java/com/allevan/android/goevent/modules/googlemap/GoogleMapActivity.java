package com.allevan.android.goevent.modules.googlemap;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrilmottier.polaris.Annotation;
import com.cyrilmottier.polaris.MapCalloutView;
import com.cyrilmottier.polaris.PolarisMapView;
import com.cyrilmottier.polaris.o;
import com.cyrilmottier.polaris.p;
import com.google.android.maps.GeoPoint;
import com.allevan.android.goevent.deeplinks.DeepLinks;
import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.gcframework.GCMapActivity;
import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.ToolbarListener;
import com.allevan.android.goevent.goframework.BaseActivity;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.tags.filter.TagFilter;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.base.schedule.venue.VenueScheduleFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenuesFragment;
import com.allevan.android.goevent.modules.interactivemap.MarkerItem;
import com.allevan.android.livewire.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * An activity showing a map with the venues, and allowing the user to open a route to a venue in Google Maps.
 */
public class GoogleMapActivity extends GCMapActivity implements o, p, ToolbarListener, BaseActivity {

    /* CONSTANTS */

    /** The extra for the name of the venue to display. */
    private static final String EXTRA_VENUE_TITLE = "com.allevan.android.goevent.extra.VENUE_SINGLE_NAME";
    /** The extra for the id of the venue to display. */
    public static final String EXTRA_VENUE_ID = "com.allevan.android.goevent.extra.VENUE_SINGLE_ID";
    /** The extra for the Latitude of the venue to display. */
    private static final String EXTRA_VENUE_LAT = "com.allevan.android.goevent.extra.VENUE_SINGLE_GPS_LAT";
    /** The extra for the Longitude of the venue to display. */
    private static final String EXTRA_VENUE_LNG = "com.allevan.android.goevent.extra.VENUE_SINGLE_GPS_LONG";
    /** The extra for the Address of the venue to display. */
    private static final String EXTRA_VENUE_ADDR = "com.allevan.android.goevent.extra.VENUE_SINGLE_ADDRESS";
    /** The extra for the tag ID of the venue to display. */
    private static final String EXTRA_TAG_ID = "com.allevan.android.goevent.extra.VENUES_TAG_ID";
    /** The Action Bar Item ID for the Venue List. */
    private static final int ACTION_BAR_LIST = R.id.action_bar_list;
    /** The Action Bar Item ID for the route to venue. */
    private static final int ACTION_BAR_ROUTE = R.id.action_bar_itinerary;
    /** The extra that enables the Venue List button. */
    private static final String EXTRA_SHOW_VENUES_LIST_BUTTON = "com.allevan.android.goevent.extra.EXTRA_ACTIVE_VENUE_LIST_BUTTON";

    /** The Google Map Key. */
    private static final String MAP_KEY = "YOUR_MAPS_API_KEY";

    /* ATTRIBUTES */

    private PolarisMapView mapView;

    /* HELPERS */

    /**
     * Creates an intent to display a venue, reading its position, title and address from the cursor.
     *
     * @param context The context to use.
     * @param venueId The id of the venue.
     * @param cursor The Cursor to use to display the venue.
     * @return An intent to launch the GoogleMapActivity.
     */
    public static Intent createGoogleMapIntentForAVenue(final Context context, final int venueId, final Cursor cursor) {
        // The cursor must already be on a row and expose the Latitude, Longitude, VenueTitle and
        // VenueSubtitle columns.
        final Intent mapIntent = new Intent(context, GoogleMapActivity.class);
        mapIntent.putExtra(GoogleMapActivity.EXTRA_VENUE_ID, venueId);
        mapIntent.putExtra(GoogleMapActivity.EXTRA_VENUE_LAT, AppUtils.getDouble(cursor, "Latitude"));
        mapIntent.putExtra(GoogleMapActivity.EXTRA_VENUE_LNG, AppUtils.getDouble(cursor, "Longitude"));
        mapIntent.putExtra(GoogleMapActivity.EXTRA_VENUE_TITLE, AppUtils.getString(cursor, "VenueTitle"));
        mapIntent.putExtra(GoogleMapActivity.EXTRA_VENUE_ADDR, AppUtils.getString(cursor, "VenueSubtitle"));
        // Opens the map as a modal screen.
        mapIntent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        return mapIntent;
    }

    /**
     * Creates an intent to display a request to display venue.
     *
     * @param context The context to use.
     * @param venueId The id of the venue.
     * @param venueTitle The venue title.
     * @param venueAddress The venue address.
     * @param latitude The Latitude.
     * @param longitude The Longitude.
     * @return An intent to launch the GoogleMapActivity.
     */
    public static Intent createGoogleMapIntentForAVenue(final Context context, final int venueId, final String venueTitle,
            final String venueAddress, final double latitude, final double longitude) {
        // Prepare the intent
        final Intent intent = createGoogleMapIntentForAVenue(context, venueTitle, venueAddress, latitude, longitude);
        // The venue id is added on top of the extras from the overload above. Without it onCreate
        // uses -1 and the analytics name falls back to the tag or plain path.
        intent.putExtra(EXTRA_VENUE_ID, venueId);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        return intent;
    }

    /**
     * Creates an intent to display a request to display venue.
     *
     * @param context The context to use.
     * @param venueTitle The venue title.
     * @param venueAddress The venue address.
     * @param latitude The Latitude.
     * @param longitude The Longitude.
     * @return An intent to launch the GoogleMapActivity.
     */
    public static Intent createGoogleMapIntentForAVenue(final Context context, final String venueTitle, final String venueAddress, final double latitude,
            final double longitude) {
        // Prepare the intent
        final Intent intent = new Intent(context, GoogleMapActivity.class);
        // Coordinates travel as degrees in doubles; onCreate converts them to the integer
        // microdegrees GeoPoint expects.
        intent.putExtra(GoogleMapActivity.EXTRA_VENUE_LAT, latitude);
        intent.putExtra(GoogleMapActivity.EXTRA_VENUE_LNG, longitude);
        intent.putExtra(GoogleMapActivity.EXTRA_VENUE_TITLE, venueTitle);
        intent.putExtra(GoogleMapActivity.EXTRA_VENUE_ADDR, venueAddress);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);

        return intent;
    }

    /* LIFECYCLE */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stylize the activity
        GCFragmentActivity.stylizedActionBar(this, getActionBar(), new FinishOnClickListener(this));

        // Prepare the view
        mapView = new PolarisMapView(this, MAP_KEY);
        mapView.d();
        // The casts select which overload of a receives this activity, since it implements both o
        // and p.
        mapView.a((p) this);
        mapView.a((o) this);

        // The map is wrapped in a frame so the toolbar below can be attached to the same
        // container.
        final FrameLayout frame = new FrameLayout(this);
        frame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(mapView);

        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Prepare the menu
        final GCToolbar toolbar = new GCToolbar(this, this);
        toolbar.attachTo(frame);

        // Prepare the markers
        final ArrayList<Annotation> venues = new ArrayList<Annotation>();
        final Intent intent = getIntent();
        if (intent != null) {
            final String venueTitleFromExtras = intent.getStringExtra(EXTRA_VENUE_TITLE);
            // A title extra means single-venue mode with one pin from the extras. Otherwise every
            // venue with coordinates is loaded from the database, optionally filtered by tag.
            if (venueTitleFromExtras != null) {
                setTitle(venueTitleFromExtras);

                // -1 when the caller gave no venue id.
                final int venueIdFromExtras = intent.getIntExtra(EXTRA_VENUE_ID, -1);
                final String venueAddressFromExtras = intent.getStringExtra(EXTRA_VENUE_ADDR);

                // GeoPoint takes microdegrees, for example 48.8566 * 1E6 = 48856600. The cast
                // truncates toward zero, and a missing extra gives 0.
                final int lat = (int) (intent.getDoubleExtra(EXTRA_VENUE_LAT, 0) * 1E6);
                final int lng = (int) (intent.getDoubleExtra(EXTRA_VENUE_LNG, 0) * 1E6);
                final GeoPoint coordinate = new GeoPoint(lat, lng);
                final MarkerItem item = new MarkerItem(coordinate, venueTitleFromExtras, venueAddressFromExtras);
                item.venueId = venueIdFromExtras;
                // The single pin has no shows, so its callout is made not clickable in
                // onAnnotationSelected.
                item.hasShows = false;
                venues.add(item);
            } else {
                // A tag id of 0, including a missing extra, means no tag filter.
                final int tagId = intent.getIntExtra(EXTRA_TAG_ID, 0);
                final TagFilter tagFilter = tagId == 0 ? null : new TagFilter(this, null, new int[] {
                    tagId
                }, 4, 0);

                final String locationPredicateString = "WHERE Venues.gps_latitude IS NOT NULL AND Venues.gps_longitude IS NOT NULL";
                // The venue list is sorted by title, then subtitle.
                final String sql = "SELECT Venues._id                 AS Id, Venues.title             AS Title, Venues.subtitle         AS Subtitle, Venues.photo_suffix AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, 0    AS VenueDistance, Venues.tags AS Tags FROM Venues %3$s ##TAG_FILTER## ORDER BY ##SORT_ORDER##";
                // %3$s takes the third format argument, locationPredicateString; the two leading nulls
                // are never referenced. ##TAG_FILTER## and ##SORT_ORDER## pass through
                // String.format untouched and go to QueryHelper.buildQuery with the filter and
                // sort order.
                final String queryString = String.format(Locale.US, sql, null, null, locationPredicateString);

                final String sortOrder = "Title COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC";
                final SQLiteDatabase database = DatabaseHelper.getInstance(this).getDatabase();
                final String query = QueryHelper.buildQuery(queryString, tagFilter, sortOrder);
                final Cursor cursor = QueryHelper.query(database, query, tagFilter);
                // A null cursor leaves the list empty, so the map shows no pins.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final int venueId = AppUtils.getInt(cursor, "Id");
                        final int latitude = (int) (AppUtils.getDouble(cursor, "Latitude") * 1E6);
                        final int longitude = (int) (AppUtils.getDouble(cursor, "Longitude") * 1E6);
                        final String title = AppUtils.getString(cursor, "Title");
                        final String subtitle = AppUtils.getString(cursor, "Subtitle");
                        // A venue has shows only when at least one show references it.
                        // Only those pins get clickable callouts that lead to the venue schedule.
                        final boolean hasShows = AppUtils.getInt(cursor, "NbObjects") != 0;

                        final MarkerItem item = new MarkerItem(new GeoPoint(latitude, longitude), title, subtitle);
                        item.venueId = venueId;
                        item.hasShows = hasShows;
                        venues.add(item);
                    }
                    cursor.close();
                }
            }
        }

        final Resources resources = getResources();
        mapView.a(venues, new greendroid.a.a.a_2(resources, com.allevan.android.goevent.goframework.manager.ColorResolver.from(this).getColor("pinOnMap_background"),
                com.allevan.android.goevent.goframework.manager.ColorResolver.from(this).getColor("pinOnMap_border")));

        mapView.i();
    }

    @Override
    public boolean onFastBackgroundDrawingRequested() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        mapView.requestLayout();
        mapView.a();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mapView.b();
    }

    /**
     * Tells the maps library that no route is drawn on this map; routes open in an external app
     * instead.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    /* EVENTS */

    @Override
    public void onRegionChanged(final PolarisMapView mapView) {
        // Nothing to do
    }

    @Override
    public void onRegionChangeConfirmed(final PolarisMapView mapView) {
        // Nothing to do
    }

    @Override
    public void onAnnotationSelected(final PolarisMapView mapView, final MapCalloutView calloutView, final int index, final Annotation annotation) {
        // The cast holds because onCreate only adds MarkerItem instances.
        final MarkerItem item = (MarkerItem) annotation;
        // Callouts of venues without shows cannot be clicked.
        calloutView.setClickable(item.hasShows);
        calloutView.a(item.hasShows);
    }

    @Override
    public void onAnnotationDeselected(final PolarisMapView mapView, final MapCalloutView calloutView, final int index, final Annotation annotation) {
        // Nothing to do
    }

    @Override
    public void onAnnotationClicked(final PolarisMapView mapView, final MapCalloutView calloutView, final int index, final Annotation annotation) {
        final MarkerItem item = (MarkerItem) annotation;
        final int venueId = item.venueId;

        final Bundle arguments = new Bundle();
        arguments.putInt("com.allevan.android.goevent.extra.VENUE_ID", venueId);
        arguments.putBoolean("com.allevan.android.goevent.extra.HAS_DATA", true);
        startActivity(DeepLinks.createFragmentIntentWithArgs(this, VenueScheduleFragment.class, arguments));
    }

    @Override
    public String getMetricsViewName() {
        final Intent intent = getIntent();
        if (intent != null) {
            // The venue id takes priority over the tag. For example, venue 12 gives
            // "/map/google/venue/12" and tag 5 alone gives "/map/google/5".
            final int venueId = intent.getIntExtra(EXTRA_VENUE_ID, -1);
            final int tagId = intent.getIntExtra(EXTRA_TAG_ID, 0);
            if (venueId != -1) {
                return String.format(Locale.US, "/map/google/venue/%d", venueId);
            } else if (tagId != 0) {
                return String.format(Locale.US, "/map/google/%d", tagId);
            } else {
                return "/map/google";
            }
        }
        // Used only when there is no launch intent.
        return "NO_ANALYTICS";
    }

    @Override
    public Fragment replaceFragment(final Class<? extends BaseFragment> fragmentClass, Bundle arguments) {
        // Not used
        return null;
    }

    /* MENU */

    @Override
    public void createToolbarOptions(final GCToolbar gcToolbar) {
        if (getIntent() != null) {
            // The list button appears only when the caller asked for it.
            if (getIntent().getBooleanExtra(EXTRA_SHOW_VENUES_LIST_BUTTON, false)) {
                gcToolbar.addItem("gd_action_bar_list", ACTION_BAR_LIST, StringResources.from(this).getString(100600));
            }
            // The route button needs a venue title, so it appears only in single-venue mode, where
            // the destination coordinates are in the extras.
            if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_VENUE_TITLE))) {
                gcToolbar.addItem("ic_action_bar_itinerary", ACTION_BAR_ROUTE, StringResources.from(this).getString(100602));
            }
        }
    }

    @Override
    public void onToolbarItemSelected(final View view, final int menuId) {
        // React to clicks on the header menu items.
        switch (menuId) {
            case ACTION_BAR_LIST:
                Intent intent = DeepLinks.createFragmentIntent(this, VenuesFragment.class);
                // Starts the venue list as a new task because it is launched from this activity
                // rather than a fragment.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
                startActivity(intent);
                break;
            case ACTION_BAR_ROUTE:
                boolean errorEncountered = false;

                GeoPoint userLocationPoint = null;
                // The user position is read only when c reports true. Otherwise it stays null and
                // the error toast is shown.
                if (mapView.c()) {
                    userLocationPoint = mapView.h();
                }

                if (userLocationPoint != null) {
                    final double latitudeDestination = getIntent().getDoubleExtra(EXTRA_VENUE_LAT, 0);
                    final double longitudeDestination = getIntent().getDoubleExtra(EXTRA_VENUE_LNG, 0);
                    // Locale.US keeps a dot as the decimal separator, and %f prints six decimals.
                    // For example, a user position of 48856600 and 2352200 microdegrees becomes
                    // saddr=48.856600,2.352200.
                    final String mapURL = String.format(
                            Locale.US,
                            "http://maps.google.com/maps?f=d&source=s_d&saddr=%f,%f&daddr=%f,%f&hl=%s&mra=ltm&ttype=dep&noexp=0&noal=0&sort=def&ie=UTF8",
                            userLocationPoint.getLatitudeE6() / 1E6, userLocationPoint.getLongitudeE6() / 1E6, latitudeDestination, longitudeDestination,
                            SettingsManager.getInstance(this).getLanguageId());

                    final Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapURL));
                    try {
                        // The analytics event is sent only when the external app actually
                        // launched.
                        startActivity(mapIntent);

                        // Analytics
                        Analytics.from(this).trackEvent("external_maps", "open", null);
                    } catch (final ActivityNotFoundException e) {
                        errorEncountered = true;
                    }
                } else {
                    errorEncountered = true;

                }
                // A missing user position and the lack of an app able to open the URL both show
                // the same toast.
                if (errorEncountered) {
                    AppUtils.showShortToast(this, StringResources.from(this).getString(102716), "ERROR_DEFAULT");
                }
                break;
            default:
                break;
        }
    }
}
