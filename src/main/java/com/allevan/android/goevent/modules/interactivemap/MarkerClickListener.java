package com.allevan.android.goevent.modules.interactivemap;

import android.content.Intent;
import android.view.View;

import com.allevan.android.goevent.goframework.DetailIntentFactory;

/**
 * A click on the zone callout opens the detail of the element it shows, when it has one.
 */
final class MarkerClickListener implements View.OnClickListener {
	
	MarkerClickListener(InteractiveMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}
	
	private InteractiveMapFragment mapFragment;
	
	@Override
	public final void onClick(View view) {
		Intent intent = DetailIntentFactory.createDetailIntent(mapFragment.getActivity(),
				mapFragment.currentElementType, mapFragment.currentElementId);
		if (intent != null) {
			mapFragment.startActivity(intent);
		}
	}
}
