/*
 * Detail row for a schedule object, filled through its public fields and setters before newView
 * builds a FavoriteListItemView. The subtitle, date and venue lines are joined into one multi-line
 * subtitle, the photo is loaded by type and id, and the star shows the object's favorite state.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.manager.TagEntry;
import com.allevan.android.goevent.goframework.widget.FavoriteListItemView;

import greendroid.widget.a.c;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of an object of the schedule (type 0 event, 2 artist, 4 venue): its photo, title, lines,
 * tags and favorite star. A tap starts its intent, when it has one.
 */
public class EventItem extends c {

	public String title;
	public int objectId;
	public int objectType;
	public String photoSuffix;
	public TagEntry[] tags;

	private Intent intent;
	private String subtitle;
	private String dateLine;
	private String venueLine;
	/**
	 * The date and venue lines show only once their enable method is called; setting their text
	 * alone does nothing.
	 */
	private boolean dateLineEnabled;
	private boolean venueLineEnabled;

	public void setIntent(final Intent intent) {
		this.intent = intent;
	}

	public void setSubtitle(final String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDateLine(final String dateLine) {
		this.dateLine = dateLine;
	}

	/** the date line shows */
	public void enableDateLine() {
		dateLineEnabled = true;
	}

	public void setVenueLine(final String venueLine) {
		this.venueLine = venueLine;
	}

	/** the venue line shows */
	public void enableVenueLine() {
		venueLineEnabled = true;
	}

	@Override
	public View newView(final Context context, final ViewGroup parent) {
		// With a null listener, turning the star on only updates the star and favorites.
		final FavoriteListItemView view = new FavoriteListItemView(context, null);
		view.setTitle(title);
		final List<String> lines = new ArrayList<String>();
		// Disabled lines become null and are skipped like empty ones. Subtitle "Live", a disabled
		// date line and venue "Hall" give "Live\nHall".
		for (final String line : new String[] { subtitle, dateLineEnabled ? dateLine : null, venueLineEnabled ? venueLine : null }) {
			if (!TextUtils.isEmpty(line))
				lines.add(line);
		}
		view.setSubtitle(TextUtils.join("\n", lines));
		// getImageView also makes the image visible, so these rows always reserve the photo space.
		ImageLoader.getInstance(context).loadImage(view.getImageView(), objectType, objectId, photoSuffix);
		view.setTags(tags);
		// Reads the current favorite state for the star; id and type must match those used for the
		// photo.
		view.bind(title, objectId, objectType);
		// Without an intent the row gets no click handler. The field is read again at tap time, so
		// a later setIntent changes what starts.
		if (intent != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					context.startActivity(intent);
				}
			});
		}
		return view;
	}
}
