/*
 * Turns a venue cursor into a list of Venue objects for the title sort, keeping every row in the
 * order the query returned and leaving the distance fields unset. VenuesFragment starts it from
 * onLoadFinished and receives the list through ListTaskCallback; the cursor is closed here after
 * reading.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.util.CursorListTask;
import com.allevan.android.goevent.goframework.util.ListTaskCallback;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.util.ArrayList;
import java.util.List;

final class VenuesLoadTask extends CursorListTask {
	private VenuesFragment fragment;

	VenuesLoadTask(VenuesFragment fragment, Context context, ListTaskCallback callback) {
		super(context, callback);

		this.fragment = fragment;
	}

	@Override
	protected final List buildList(Context context, Cursor cursor) {
		List result = null;

		if (cursor != null) {
			// The result stays null when the cursor is null or has no rows.
			while (cursor.moveToNext()) {
				if (result == null)
					result = new ArrayList();

				Venue venue = new Venue();

				result.add(venue);

				venue.id = AppUtils.getInt(cursor, "Id");
				venue.title = AppUtils.getString(cursor, "Title");
				venue.subtitle = AppUtils.getString(cursor, "Subtitle");
				venue.photoSuffix = AppUtils.getString(cursor, "PhotoSuffix");
				venue.hasShows = (AppUtils.getInt(cursor, "NbObjects") > 0);
				venue.tags = fragment.getTagFilter().getTags(context, cursor);
			}

			cursor.close();
		}

		return result;
	}
}
