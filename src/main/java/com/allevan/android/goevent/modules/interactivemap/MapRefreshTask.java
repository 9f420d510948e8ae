package com.allevan.android.goevent.modules.interactivemap;

/**
 * Loads the map again after its data changed, showing the loading feedback meanwhile.
 */
final class MapRefreshTask implements Runnable {
	
	MapRefreshTask(InteractiveMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}
	
	private InteractiveMapFragment mapFragment;
	
	@Override
	public final void run() {
		mapFragment.showReloadingState();
		mapFragment.resetMap();
		mapFragment.startMapLoad();
	}
}
