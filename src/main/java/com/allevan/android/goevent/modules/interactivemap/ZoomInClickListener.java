package com.allevan.android.goevent.modules.interactivemap;

import android.view.View;

//------------------
//Listeners
//------------------

/**
 * Manages the zoom 'in' action.
 */
final class ZoomInClickListener implements View.OnClickListener {
	
	ZoomInClickListener(InteractiveMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}
	
	// -------------------
	// Fields.
	// -------------------
	
	private InteractiveMapFragment mapFragment;
	
	// ------------------
	// OnClickListener
	// ------------------
	
	/* @see android.view.View.OnClickListener#onClick(android.view.View) */
	@Override
	public final void onClick(View view) {
		// Remove any pending posts of callbacks to hideHandler that have not
		// yet been executed
		InteractiveMapFragment.zoomHideHandler.removeCallbacks(mapFragment.hideZoomControlsTask);

		// Add a new post to hideHandler to hide the zoom controls after a delay
		InteractiveMapFragment.zoomHideHandler.postDelayed(mapFragment.hideZoomControlsTask, 3000);

		// Restarting the timer first keeps the controls visible for 3000 ms after the latest zoom
		// click, not after the first one.
		mapFragment.scrollView.zoomIn();
	}
}
