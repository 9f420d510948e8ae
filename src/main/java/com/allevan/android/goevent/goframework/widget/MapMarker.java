/*
 * Mutable record for one map pin: its id, position, callout texts, click action and a weak
 * reference to its view.
 */
package com.allevan.android.goevent.goframework.widget;

import android.view.View;

import java.lang.ref.WeakReference;

public final class MapMarker {
	
	public long markerId;
	
	public int posX;
	public int posY;
	
	public String title;
	public String subtitle;
	
	protected WeakReference<View> view;

	public View.OnClickListener clickListener;

}
