/*
 * Detail row for one show, built as a vertical stack of padded text lines: time range, venue, then
 * price and tag names when present. A tickets button is added when a ticket link is set.
 */
package com.allevan.android.goevent.goframework.widget.detail.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.manager.TagEntry;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import greendroid.widget.a.c;

import java.util.Date;

/**
 * A show of the object of a detail screen: its time, venue, price and tags, with a button to
 * its tickets when it has a ticket link.
 */
public class ShowItem extends c {

	public Date date;
	public String title;
	public Date timeStart;
	public Date timeEnd;
	public String venueTitle;
	public String price;
	public int showId;
	public TagEntry[] tags;
	public String ticketLink;

	@Override
	public View newView(final Context context, final ViewGroup parent) {
		final LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		// The one date serves as both start and end day, so the range is read as falling within a
		// single day.
		view.addView(DescriptionItem.newTextView(context, DateTimeUtils.formatTimeRange(context, date, timeStart, date, timeEnd)));
		// The venue line is added even when empty, unlike price and tags.
		view.addView(DescriptionItem.newTextView(context, venueTitle));
		if (!TextUtils.isEmpty(price))
			view.addView(DescriptionItem.newTextView(context, price));
		// Null or empty tags add no line; otherwise the names are joined, for example "Jazz,
		// Blues".
		if (tags != null && tags.length > 0) {
			final String[] names = new String[tags.length];
			for (int i = 0; i < tags.length; i++)
				names[i] = tags[i].name;
			view.addView(DescriptionItem.newTextView(context, TextUtils.join(", ", names)));
		}
		if (!TextUtils.isEmpty(ticketLink)) {
			final Button button = new Button(context);
			button.setText(R.string.detail_tickets);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The field is read when tapped, so the button opens whatever link the item
					// holds at that moment.
					context.startActivity(AppUtils.getUrlIntent(context, ticketLink));
				}
			});
			view.addView(button);
		}
		return view;
	}
}
