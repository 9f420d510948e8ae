/*
 * Runnable that hides the map fragment's zoom controls when run; the fragment and zoom clicks
 * cancel and repost it with a 3000 ms delay, so the controls hide after inactivity.
 */
package com.allevan.android.goevent.modules.interactivemap;

//------------------
//Runnable tasks
//------------------
		
/**
 * Hides zoom controls.
 */
final class ZoomHideTask implements Runnable {
	
	ZoomHideTask(InteractiveMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}
	
	// -------------------
	// Fields
	// -------------------
	
	private InteractiveMapFragment mapFragment;
	
	// ------------------
	// Runnable.
	// ------------------
	
	/* @see java.lang.Runnable#run() */
	@Override
	public final void run() {
		mapFragment.zoomControls.hide();
	}
}
