/*
 * Cursor adapter for a venue's shows list. Each row is a FavoriteListItemView bound to the show's
 * title, ObjectId and ObjectType, and rows are sectioned by ShowDateStart formatted with the
 * EEEdMMMM pattern. When a favorite is toggled, it notifies the owning fragment's current
 * activity, but only if that activity is a GOMainMobileActivity.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.util.DateFormatPattern;
import com.allevan.android.goevent.goframework.filter.TagFilter;
import com.allevan.android.goevent.goframework.section.DateSectionKey;
import com.allevan.android.goevent.goframework.section.SectionKey;
import com.allevan.android.goevent.goframework.sort.SortOrder;
import com.allevan.android.goevent.goframework.widget.CellSize;
import com.allevan.android.goevent.goframework.widget.FavoriteListItemView;
import com.allevan.android.goevent.goframework.widget.FavoriteToggleListener;
import com.allevan.android.goevent.goframework.widget.ListCellView;
import com.allevan.android.goevent.goframework.widget.adapter.GOCursorAdapter;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

final class VenueShowAdapter extends GOCursorAdapter implements FavoriteToggleListener {

	/**
	 * Kept so that the current activity is looked up at toggle time rather than stored here.
	 */
	private VenueScheduleFragment fragment;
	
	public VenueShowAdapter(VenueScheduleFragment fragment, Context context,
			Cursor cursor, String idColumnName, TagFilter dataSource) {
		
		super(context, cursor, idColumnName, CellSize.Large, dataSource);
		
		this.fragment = fragment;
		
	}

	/* SECTION */
	@Override
	public final SectionKey<?> getKey(Cursor cursor) {
		
		// Rows with the same ShowDateStart share one section key, so each section gathers one
		// date's shows.
		return new DateSectionKey(cursor, "ShowDateStart",
				DateFormatPattern.EEEdMMMM);
		
	}
	
	@Override
	protected final String getIdColumnName() {

		return "ObjectId";
		
	}

	@Override
	protected final ListCellView createItemView(Context context) {
		
		return new FavoriteListItemView(context, this);
		
	}
	
	@Override
	public final int getLayoutType() {

		return 1;
		
	}

	@Override
	public final SortOrder getSectionGroup() {
		
		// The start time is paired with ShowDateStart, the end time with ShowDateEnd.
		return new SortOrder(new String[]{"ShowDateStart", "ShowTimeStart",
				"ShowDateEnd", "ShowTimeEnd", "ShowDateStart"});
		
	}

	@Override
	public final int getItemViewTypeCount() {

		return 2;
		
	}

	@Override
	public final SortOrder getSortOrder() {

		return new SortOrder("VenueTitle");
		
	}

	/* ADAPTER */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)	{
		
		// The cast holds for rows built by createItemView, which only creates FavoriteListItemView.
		ListCellView itemView = (ListCellView)super.getView(position, convertView, parent);
		
		final FavoriteListItemView showView = (FavoriteListItemView)itemView;
		
		// Read after super.getView, from the adapter's cursor at its current position.
		final int id = AppUtils.getInt(getCursor(), "ObjectId");
		final int type = AppUtils.getInt(getCursor(), "ObjectType");
		
		showView.bind(AppUtils.getString(getCursor(), "Title"), id, type);
		
		return itemView;
		
	}

	@Override
	public final void onFavoriteToggled() {
		
		// Does nothing when the fragment is detached or is hosted by another type of activity.
		if (fragment.getActivity() != null
				&& fragment.getActivity() instanceof GOMainMobileActivity) {
			
			((GOMainMobileActivity)fragment.getActivity()).onFavoriteToggledOn();
			
		}
		
	}

}
