/*
 * Shows one fixed text as an italic row of a detail screen, built through
 * DescriptionItem.newTextView with only the typeface changed.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.a.c;

/**
 * The subtitle line under the top of a detail screen.
 */
public class SubtitleItem extends c {

	private final String text;

	public SubtitleItem(final String text) {
		this.text = text;
	}

	@Override
	public View newView(final Context context, final ViewGroup parent) {
		final TextView view = DescriptionItem.newTextView(context, text);
		// Setting Typeface.DEFAULT with ITALIC replaces whatever typeface the helper set and keeps
		// the default family.
		view.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
		return view;
	}
}
