package com.allevan.android.goevent.goframework.manager;

import android.location.Location;

/**
 * Told by {@link LocationTracker} of the location state: 1025 unavailable, 1026 searching,
 * 1027 a location is known.
 */
public interface LocationStateListener {

	void onLocationStateChanged(int state, Location location);
}
