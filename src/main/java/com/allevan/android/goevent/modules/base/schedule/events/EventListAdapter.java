/*
 * Binds event list rows from a cursor. Each row gets a FavoriteListItemView filled with the row's
 * Title and Id. Section keys come from the owning fragment's current sort, so the grouping follows
 * whichever sort the user picked. The adapter is also the favorite-toggle listener for each view
 * it creates, and passes toggles on to the main activity.
 */
package com.allevan.android.goevent.modules.base.schedule.events;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.allevan.android.goevent.goframework.section.SectionKey;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.widget.CellSize;
import com.allevan.android.goevent.goframework.widget.FavoriteToggleListener;
import com.allevan.android.goevent.goframework.widget.FavoriteListItemView;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.goevent.goframework.widget.adapter.GOCursorAdapter;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

final class EventListAdapter extends GOCursorAdapter implements FavoriteToggleListener {

    private EventListFragment listFragment;

    public EventListAdapter(EventListFragment fragment, Context context, Cursor listCursor, String idColumnName, TagFilter dataSource) {
        super(context, listCursor, idColumnName, CellSize.Small, dataSource);
        listFragment = fragment;
    }

    @Override
    public final SectionKey<?> getKey(Cursor cursor) {
        // Asked once per row. Changing the sort in the fragment changes the factory used here.
        return listFragment.getCurrentSort().createItem(cursor);
    }

    @Override
    protected final ListCellView createItemView(Context context) {
        // Passes this adapter so that favorite toggles come back to onFavoriteToggled.
        return new FavoriteListItemView(context, this);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // Views that are not FavoriteListItemView get only the base binding. The favorite view is
        // bound with object type 0.
        if (view instanceof FavoriteListItemView) {
            ((FavoriteListItemView) view).bind(AppUtils.getString(getCursor(), "Title"), AppUtils.getInt(getCursor(), "Id"), 0);
        }
    }

    @Override
    public final void onFavoriteToggled() {
        // When the fragment is detached or hosted by another activity, the toggle is ignored.
        if (listFragment.getActivity() != null && listFragment.getActivity() instanceof GOMainMobileActivity) {
            ((GOMainMobileActivity) listFragment.getActivity()).onFavoriteToggledOn();
        }
    }
}
