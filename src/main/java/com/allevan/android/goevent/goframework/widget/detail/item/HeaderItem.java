/*
 * Section title of a detail screen: the shared padded text view, shown in bold on a tinted
 * background.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.a.c;

/**
 * The title of a section of a detail screen.
 */
public class HeaderItem extends c {

	private final String text;

	public HeaderItem(final String text) {
		this.text = text;
	}

	@Override
	public View newView(final Context context, final ViewGroup parent) {
		final TextView view = DescriptionItem.newTextView(context, text);
		// The bold face and background are the only differences from a DescriptionItem.
		view.setTypeface(Typeface.DEFAULT_BOLD);
		view.setBackgroundColor(0x22000000);
		return view;
	}
}
