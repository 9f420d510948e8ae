package com.allevan.android.goevent.modules.interactivemap;

import android.view.View;

/**
 * Manages the zoom 'out' action.
 */
final class ZoomOutClickListener implements View.OnClickListener {
	
	ZoomOutClickListener(InteractiveMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}
	
	private InteractiveMapFragment mapFragment;
	
	@Override
	public final void onClick(View view) {
		// Restarts the 3000 ms hide timer, as a zoom in does.
		InteractiveMapFragment.zoomHideHandler.removeCallbacks(mapFragment.hideZoomControlsTask);
		InteractiveMapFragment.zoomHideHandler.postDelayed(mapFragment.hideZoomControlsTask, 3000);

		mapFragment.scrollView.zoomOut();
	}
}
