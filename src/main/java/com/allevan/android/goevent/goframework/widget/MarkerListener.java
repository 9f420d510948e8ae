package com.allevan.android.goevent.goframework.widget;

/**
 * Interface to listen for events from MarkerScrollView.
 */ 
public interface MarkerListener {

	/**
	 * This method will be called if the user clicks the
	 * callout of the selected marker
	 * 
	 * @param marker the selected marker
	 */
	public void onMarkerAction(final MapMarker marker);
}
