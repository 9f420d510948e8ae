package com.allevan.android.goevent.gcframework.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Drives a {@link TiledScrollView}: a drag pans the map, a double tap zooms in, and a single tap
 * goes to the view's scroll listener.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	private final TiledScrollView view;

	public GestureListener(TiledScrollView view) {
		this.view = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		view.scrollMap((int) distanceX, (int) distanceY);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		view.zoomIn();
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		view.onSingleTap(e.getX(), e.getY());
		return true;
	}
}
