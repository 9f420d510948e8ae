/*
 * Separator row of a detail screen: a plain view with a fixed background color and a height of
 * about one dp.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import greendroid.widget.a.c;

/**
 * A thin line between rows of a detail screen.
 */
public class SeparatorItem extends c {

	@Override
	public View newView(final Context context, final ViewGroup parent) {
		final View view = new View(context);
		// Density is truncated but kept at least one pixel: 0.75 gives 1, 2.0 gives 2.
		view.setMinimumHeight(Math.max(1, (int) context.getResources().getDisplayMetrics().density));
		view.setBackgroundColor(0xffcccccc);
		return view;
	}
}
