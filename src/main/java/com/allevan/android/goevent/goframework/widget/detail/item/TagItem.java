/*
 * Shows one tag as a grey row of a detail screen: its name with a "# " prefix, built through
 * DescriptionItem.newTextView.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.a.c;

/**
 * One tag of the object of a detail screen.
 */
public class TagItem extends c {

	private final String name;

	public TagItem(final String name, final int id) {
		this.name = name;
	}

	@Override
	public View newView(final Context context, final ViewGroup parent) {
		// For a name "jazz", the row reads "# jazz".
		final TextView view = DescriptionItem.newTextView(context, "# " + name);
		// The colour is opaque (alpha 0xff) with 0x55 in each of red, green and blue.
		view.setTextColor(0xff555555);
		return view;
	}
}
