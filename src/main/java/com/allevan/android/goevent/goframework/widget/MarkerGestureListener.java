/*
 * Gesture handling for MarkerScrollView that closes the marker callout on every single tap, then
 * returns whatever the inherited handling returns.
 */
package com.allevan.android.goevent.goframework.widget;

import android.view.MotionEvent;

import com.allevan.android.goevent.gcframework.widget.GestureListener;

public class MarkerGestureListener extends GestureListener {

	private MarkerScrollView owner;
	
	public MarkerGestureListener(MarkerScrollView view) {
		super(view);
		
		owner = view;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// hide callout on singleTapUp; 
		owner.hideCallout();
		return super.onSingleTapUp(e);
	}
	
}
