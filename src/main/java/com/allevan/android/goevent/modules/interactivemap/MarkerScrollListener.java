package com.allevan.android.goevent.modules.interactivemap;

import com.allevan.android.goevent.gcframework.widget.TiledScrollView;
import com.allevan.android.goevent.goframework.widget.MarkerScrollView;

/**
 * A tap on the map shows the callout of the annotation under it, or hides the zone callout.
 */
final class MarkerScrollListener implements TiledScrollView.ScrollListener {
	
	MarkerScrollListener(InteractiveMapFragment mapFragment, MarkerScrollView scrollView) {
		this.mapFragment = mapFragment;
		this.scrollView = scrollView;
	}
	
	private InteractiveMapFragment mapFragment;
	private MarkerScrollView scrollView;
	
	@Override
	public final void onSingleTap(float x, float y) {
		// View pixels to the map's own (annotation) coordinates.
		float scale = scrollView.getMapScale() / scrollView.getMarkerScale() / scrollView.getScale();
		int mapX = (int) ((x + scrollView.getOffsetX()) * scale);
		int mapY = (int) ((y + scrollView.getOffsetY()) * scale);
		if (mapFragment.findAnnotationAt(mapX, mapY, mapFragment.selectionBounds) != -2) {
			mapFragment.showAnnotation(mapFragment.annotationCursor.getInt(0), mapFragment.annotationCursor.getInt(5),
					mapFragment.annotationCursor.getInt(6));
		} else {
			scrollView.showZoneCallout(null, false, 0, 0);
		}
	}
}
