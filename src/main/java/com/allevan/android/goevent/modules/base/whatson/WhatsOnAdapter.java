/*
 * Turns a list of ShowItem into FavoriteListItemView rows and reuses recycled rows when it gets
 * them. Each row gets the show's title, its time range followed by its venue, its image, its tags
 * and its favorite binding. The adapter is also the favorite toggle listener given to each new
 * row, and it passes toggles on to the main activity when that activity hosts it.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.widget.FavoriteListItemView;
import com.allevan.android.goevent.goframework.widget.FavoriteToggleListener;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

import java.util.List;

/**
 * The rows of the "What's On" list: a show's title, its time and venue, its tags and the
 * favorite star of its object.
 *
 */
final class WhatsOnAdapter extends ArrayAdapter<ShowItem> implements FavoriteToggleListener {

	WhatsOnAdapter(Context context, List items) {
		// The resource id is 0 because getView builds every row itself.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only while every recycled view comes from this adapter.
		FavoriteListItemView view = convertView != null ? (FavoriteListItemView) convertView : new FavoriteListItemView(getContext(), this);
		ShowItem item = getItem(position);
		view.setTitle(item.title);
		// The end time is passed only when hasEndTime is set, so otherwise the range shows the
		// start alone.
		String time = DateTimeUtils.formatTimeRange(getContext(), null, item.startTime, null, item.hasEndTime ? item.endTime : null);
		// With time T and venue "Main Stage", the subtitle is T + ", Main Stage"; with an empty
		// venue it is T alone.
		view.setSubtitle(TextUtils.isEmpty(item.venueTitle) ? time : time + ", " + item.venueTitle);
		ImageLoader.getInstance(getContext()).loadImage(view.getImageView(), item.type, item.id, item.photoSuffix);
		view.setTags(item.extra);
		view.bind(item.title, item.id, item.type);
		return view;
	}

	@Override
	public void onFavoriteToggled() {
		// In any other host context the toggle does nothing.
		if (getContext() instanceof GOMainMobileActivity)
			((GOMainMobileActivity) getContext()).onFavoriteToggledOn();
	}
}
