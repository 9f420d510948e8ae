/*
 * Adapts a cursor of artist rows to small list cells that each carry a favorite toggle. Rows are
 * grouped by section keys taken from the fragment's current sort. Each bound cell gets its row's
 * Title and Id. A favorite toggle is forwarded to the hosting activity when that activity is a
 * GOMainMobileActivity.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.widget.FavoriteListItemView;
import com.allevan.android.goevent.goframework.widget.FavoriteToggleListener;
import com.allevan.android.goevent.goframework.widget.CellSize;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.goevent.goframework.widget.adapter.GOCursorAdapter;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

final class ArtistAdapter extends GOCursorAdapter
	implements FavoriteToggleListener{
	
	private ArtistListFragment fragment;

	public ArtistAdapter(final ArtistListFragment fragment, final Context context, final Cursor cursor, String columnForId, final TagFilter itemFactory) {
        super(context, cursor, columnForId, CellSize.Small, itemFactory);
        this.fragment = fragment;
	}

	@Override
	public final com.allevan.android.goevent.goframework.section.SectionKey<?> getKey(final Cursor cursor) {
		// The key is worked out per row from whatever sort the fragment holds at call time, so
		// grouping follows the selected sort.
		return fragment.getCurrentSort().createItem(cursor);
	}
	
	@Override
	protected final ListCellView createItemView (final Context context){
		return new FavoriteListItemView(context, this);
	}
	
	@Override
	public final void bindView(View view, final Context context, final Cursor cursor) {
		// The cell's values are read from getCursor() rather than the cursor argument, which
		// relies on both sitting at the same row.
		super.bindView(view, context, cursor);

		if (view instanceof FavoriteListItemView)
			((FavoriteListItemView) view).bind(
					AppUtils.getString(getCursor(), "Title"),
					AppUtils.getInt(getCursor(), "Id"),
					2
			);
	}

	@Override
	public final void onFavoriteToggled() {
		// Under any other host activity, or once the fragment is detached, the toggle goes no
		// further than this adapter.
		if (fragment.getActivity() != null && fragment.getActivity() instanceof GOMainMobileActivity) {
			((GOMainMobileActivity) fragment.getActivity()).onFavoriteToggledOn();
		}
	}
}
