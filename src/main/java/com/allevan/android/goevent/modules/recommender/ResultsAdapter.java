/*
 * CursorAdapter that shows recommendation rows as small ListCellViews. Each row gets a title and
 * an image. Only non-perfect matches get a subtitle: the fixed prefix followed by the ReferencedBy
 * value. A section header appears on the first row and wherever PerfectMatch differs from the row
 * before. Its plural text is filled from the counts that MusicRecommenderResultsFragment stores
 * before it swaps the cursor in.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.widget.CellSize;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

final class ResultsAdapter extends CursorAdapter {

	private String referencedByPrefix;

	private MusicRecommenderResultsFragment fragment;

	public ResultsAdapter(MusicRecommenderResultsFragment fragment, Context context) {
		// Created with no cursor and auto-requery off. The fragment supplies the cursor later
		// through swapCursor.
		super(context, null, false);

		this.fragment = fragment;

		// The prefix is read once, when the adapter is built, and reused for every row.
		referencedByPrefix = com.allevan.android.goevent.goframework.manager.StringResources.getInstance(context).getString(104601);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		final ListCellView row = (ListCellView) view;

		final String title = AppUtils.getString(cursor, "Title");
		row.setTitle(title);

		final boolean isPerfect = (AppUtils.getInt(cursor, "PerfectMatch") != 0);

		if (!isPerfect) {

			final String referencedBy = AppUtils.getString(cursor, "ReferencedBy");

			// A ReferencedBy of "X" gives the prefix followed by "X". An empty or null value
			// clears the subtitle, so a reused view does not keep an old one.
			row.setSubtitle(!TextUtils.isEmpty(referencedBy) ? referencedByPrefix + referencedBy : null);
		} else {

			row.setSubtitle(null);
		}

		final int type = AppUtils.getInt(cursor, "Type");
		final int itemId = AppUtils.getInt(cursor, "_id");
		final String photoSuffix = AppUtils.getString(cursor, "PhotoSuffix");

		ImageLoader.getInstance(context).loadItemImage(row.getImageView(), type, itemId, photoSuffix);

		int position = cursor.getPosition();

		// a section header is shown where the match kind changes
		boolean separator;

		if (position == 0) {

			separator = true;
		} else {

			// Reads the previous row's flag and then steps forward again, so the cursor is back on
			// the row CursorAdapter is binding.
			int perfect = AppUtils.getInt(cursor, "PerfectMatch");
			cursor.moveToPrevious();
			int prevPerfect = AppUtils.getInt(cursor, "PerfectMatch");
			cursor.moveToNext();

			// Example: PerfectMatch 1, 1, 0, 0 puts headers on rows 0 and 2 only.
			separator = perfect != prevPerfect;
		}

		if (separator) {

			if (isPerfect) {
				// The count serves both as the plural quantity and as the format argument. With
				// perfectMatchCount 2, for instance, string 20021 is chosen for the quantity 2 and
				// filled with 2.
				row.setSectionHeader(StringResources.getInstance(fragment.getActivity().getApplicationContext()).getQuantityString(20021, fragment.perfectMatchCount, new Object[]{fragment.perfectMatchCount}));
			} else {
				row.setSectionHeader(StringResources.getInstance(fragment.getActivity().getApplicationContext()).getQuantityString(20022, fragment.otherMatchCount, new Object[]{fragment.otherMatchCount}));
			}
		} else {

			// Reused row views have their header cleared, so a header from an earlier row does not
			// carry over.
			row.setSectionHeader("");
		}
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {

		final ListCellView row = new ListCellView(context);
		row.setSize(CellSize.Small);

		return row;
	}
}
