/*
 * Shares one registration with the GPS and network providers among any number of
 * LocationStateListeners. The first listener added starts updates, with at least 60000 ms and 50 m
 * between them, and removing the last listener stops them. Each new fix is stored as lastLocation
 * and passed on with STATE_AVAILABLE. An enabled provider gives STATE_SEARCHING, and losing the
 * last enabled provider gives STATE_UNAVAILABLE. Updates are delivered on the main looper.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device location while it has listeners, from the GPS and network providers.
 */
public final class LocationTracker implements LocationListener {

	public static final int STATE_UNAVAILABLE = 1025;
	public static final int STATE_SEARCHING = 1026;
	public static final int STATE_AVAILABLE = 1027;

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	/** the singleton instance */
	private static LocationTracker instance;

	// ivars
	private LocationManager locationManager;
	private List<LocationStateListener> listeners = new ArrayList<LocationStateListener>();
	private Location lastLocation;

	private LocationTracker(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Get the singleton instance
	 */
	public static LocationTracker getInstance(Context context) {
		if (instance == null)
			instance = new LocationTracker(context);
		return instance;
	}

	/**
	 * Start following the location for the listener; it is told at once when no provider is enabled
	 */
	public void addListener(LocationStateListener listener) {
		if (listeners.contains(listener))
			return;
		listeners.add(listener);
		// Only the first listener registers this tracker with the providers; later listeners share
		// that registration.
		if (listeners.size() == 1) {
			for (String provider : PROVIDERS) {
				if (locationManager.isProviderEnabled(provider))
					locationManager.requestLocationUpdates(provider, 60000, 50, this, Looper.getMainLooper());
			}
		}
		// Each new listener is told at once when neither provider is enabled, even if it was not
		// the first.
		if (!isAvailable())
			listener.onLocationStateChanged(STATE_UNAVAILABLE, null);
	}

	public void removeListener(LocationStateListener listener) {
		if (listeners.remove(listener) && listeners.isEmpty())
			locationManager.removeUpdates(this);
	}

	public boolean hasListener(LocationStateListener listener) {
		return listeners.contains(listener);
	}

	/**
	 * The last location received, else the newest one the providers know; null when none
	 */
	public Location getLastLocation() {
		// Falls back to the providers' cached fixes only until a location is stored; for example,
		// a GPS fix at time 2000 wins over a network fix at 1000. The chosen fix is kept, so later
		// calls return it without asking the providers again.
		if (lastLocation == null) {
			for (String provider : PROVIDERS) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime()))
					lastLocation = location;
			}
		}
		return lastLocation;
	}

	/**
	 * The GPS status: its time to first fix, in ms
	 */
	public GpsStatus getGpsStatus() {
		return locationManager.getGpsStatus(null);
	}

	private boolean isAvailable() {
		for (String provider : PROVIDERS) {
			if (locationManager.isProviderEnabled(provider))
				return true;
		}
		return false;
	}

	private void notifyListeners(int state, Location location) {
		// Iterates over a copy so that a listener may remove itself, or add another, while being
		// told.
		for (LocationStateListener listener : new ArrayList<LocationStateListener>(listeners))
			listener.onLocationStateChanged(state, location);
	}

	// ===========================================================
	// LocationListener
	// ===========================================================

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		notifyListeners(STATE_AVAILABLE, location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Disabling one provider reports nothing while the other is still enabled.
		if (!isAvailable())
			notifyListeners(STATE_UNAVAILABLE, null);
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Asks the newly enabled provider for updates with the same limits that addListener uses.
		locationManager.requestLocationUpdates(provider, 60000, 50, this, Looper.getMainLooper());
		notifyListeners(STATE_SEARCHING, null);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
