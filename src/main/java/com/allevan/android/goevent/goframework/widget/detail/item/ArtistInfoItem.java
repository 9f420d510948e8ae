/*
 * Detail row joining an artist's subtitle, style and country into one padded text line, with empty
 * or null parts skipped.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import greendroid.widget.a.c;

import java.util.ArrayList;
import java.util.List;

/**
 * The info line of an artist: subtitle, style and country, the empty ones left out.
 */
public class ArtistInfoItem extends c {

	private final String text;

	public ArtistInfoItem(final String subtitle, final String style, final String country) {
		final List<String> parts = new ArrayList<String>();
		for (final String part : new String[] { subtitle, style, country }) {
			if (!TextUtils.isEmpty(part))
				parts.add(part);
		}
		// Subtitle "Rock", an empty style and country "FR" give "Rock · FR"; all empty gives an
		// empty line.
		this.text = TextUtils.join(" · ", parts);
	}

	@Override
	public View newView(final Context context, final ViewGroup parent) {
		// Uses the same padding as the other detail rows.
		return DescriptionItem.newTextView(context, text);
	}
}
