/*
 * Turns a venue cursor into a list of Venue objects that have both coordinates, measuring each
 * one's distance from the location given at construction and sorting the list nearest first.
 * VenuesFragment creates it in onLoadFinished under the distance sort, and the task closes the
 * cursor itself once it has read it.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;

import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.util.CursorListTask;
import com.allevan.android.goevent.goframework.util.ListTaskCallback;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Builds the list of venues with coordinates, sorted by their distance to the given location
 */
final class DistanceLoadTask extends CursorListTask {
	private Location location;

	private VenuesFragment fragment;

	DistanceLoadTask(VenuesFragment fragment, Context context, ListTaskCallback callback, Location location) {
		super(context, callback);

		this.fragment = fragment;
		this.location = location;
	}

	@Override
	protected final List buildList(Context context, Cursor cursor) {
		StringResources res = StringResources.getInstance(context);
		List result = null;
		// Reused for every row; Location.distanceBetween writes the distance in meters into
		// element 0.
		float[] distance = new float[2];

		if (cursor != null) {
			while (cursor.moveToNext()) {
				// The list is created on the first row even if that row lacks coordinates, so an
				// empty list means rows were read but none kept, while null means no cursor or no
				// rows.
				if (result == null)
					result = new ArrayList();

				if (!AppUtils.isNull(cursor, "Latitude") && !AppUtils.isNull(cursor, "Longitude")) {
					Venue venue = new Venue();

					result.add(venue);

					venue.id = AppUtils.getInt(cursor, "Id");
					venue.title = AppUtils.getString(cursor, "Title");
					venue.subtitle = AppUtils.getString(cursor, "Subtitle");
					venue.photoSuffix = AppUtils.getString(cursor, "PhotoSuffix");
					venue.tags = fragment.getTagFilter().getTags(context, cursor);
					venue.latitude = AppUtils.getDouble(cursor, "Latitude");
					venue.longitude = AppUtils.getDouble(cursor, "Longitude");
					venue.hasShows = (AppUtils.getInt(cursor, "NbObjects") > 0);

					Location.distanceBetween(location.getLatitude(), location.getLongitude(), venue.latitude, venue.longitude, distance);

					venue.distanceMeters = (int) distance[0];

					// Above 50000 m a fixed text with no number is used; above 1000 m the value is
					// shown in kilometers, e.g. 1500 m becomes 1.5; exactly 1000 m or less stays
					// in whole meters.
					if (venue.distanceMeters > 50000)
						venue.distanceText = res.getString(51700);
					else if (venue.distanceMeters > 1000)
						venue.distanceText = String.format(Locale.US, res.getString(51701), venue.distanceMeters / 1000f);
					else
						venue.distanceText = String.format(Locale.US, res.getString(51702), venue.distanceMeters);
				}
			}

			cursor.close();
		}

		if (result != null)
			Collections.sort(result, new DistanceComparator());

		return result;
	}
}
