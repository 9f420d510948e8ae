package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.a.c;

/**
 * A block of text of a detail screen.
 */
public class DescriptionItem extends c {

	private final String text;

	public DescriptionItem(final String text) {
		this.text = text;
	}

	@Override
	public View newView(final Context context, final ViewGroup parent) {
		return newTextView(context, text);
	}

	/**
	 * A text view padded like every row of a detail screen
	 */
	static TextView newTextView(final Context context, final CharSequence text) {
		final TextView view = new TextView(context);
		final int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		view.setPadding(2 * padding, padding, 2 * padding, padding);
		view.setText(text);
		return view;
	}
}
