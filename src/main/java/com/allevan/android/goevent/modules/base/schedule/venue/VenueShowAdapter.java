package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.util.DatePattern;
import com.allevan.android.goevent.goframework.query.DataSource;
import com.allevan.android.goevent.goframework.section.DateSectionKey;
import com.allevan.android.goevent.goframework.section.SectionKey;
import com.allevan.android.goevent.goframework.sort.ColumnSortOrder;
import com.allevan.android.goevent.goframework.sort.MultiColumnSortOrder;
import com.allevan.android.goevent.goframework.sort.SortOrder;
import com.allevan.android.goevent.goframework.widget.FavoriteListener;
import com.allevan.android.goevent.goframework.widget.ItemSize;
import com.allevan.android.goevent.goframework.widget.ItemView;
import com.allevan.android.goevent.goframework.widget.ShowItemView;
import com.allevan.android.goevent.goframework.widget.adapter.CursorSectionAdapter;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;

/**
 * Cursor adapter showing one large row per show, grouped into day sections.
 */
final class VenueShowAdapter extends CursorSectionAdapter implements FavoriteListener {

	private VenueScheduleFragment fragment;
	
	public VenueShowAdapter(VenueScheduleFragment fragment, Context context,
			Cursor cursor, String idColumnName, DataSource dataSource) {
		
		super(context, cursor, idColumnName, ItemSize.Large, dataSource);
		
		this.fragment = fragment;
		
	}

	/* SECTION */
	@Override
	public final SectionKey<?> getSectionKey(Cursor cursor) {
		
		// Sections by calendar day of ShowDateStart, so shows on one day share a header.
		return new DateSectionKey(cursor, "ShowDateStart",
				DatePattern.EEEdMMMM);
		
	}
	
	@Override
	protected final String getIdColumnName() {

		return "ObjectId";
		
	}

	@Override
	protected final ItemView newItemView(Context context) {
		
		return new ShowItemView(context, this);
		
	}
	
	@Override
	public final int getLayoutType() {

		return 1;
		
	}

	@Override
	public final SortOrder getSectionGroup() {
		
		// Each start or end time is paired with ShowDateStart; ShowDateEnd is never used.
		return new MultiColumnSortOrder(new String[]{"ShowDateStart", "ShowTimeStart",
				"ShowDateStart", "ShowTimeEnd", "ShowDateStart"});
		
	}

	@Override
	public final int getItemViewTypeCount() {

		return 2;
		
	}

	@Override
	public final SortOrder getSortOrder() {

		return new ColumnSortOrder("VenueTitle");
		
	}

	/* ADAPTER */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)	{
		
		// The cast holds for rows built by newItemView, which only creates ShowItemView.
		ItemView itemView = (ItemView)super.getView(position, convertView, parent);
		
		final ShowItemView showView = (ShowItemView)itemView;
		
		final int id = AppUtils.getInt(getCursor(), "ObjectId");
		final int type = AppUtils.getInt(getCursor(), "ObjectType");
		
		showView.bind(AppUtils.getString(getCursor(), "Title"), id, type);
		
		return itemView;
		
	}

	@Override
	public final void onFavoriteToggled() {
		
		// Only a GOMainMobileActivity host is notified. With no activity or another activity type,
		// the toggle goes unreported.
		if (fragment.getActivity() != null
				&& fragment.getActivity() instanceof GOMainMobileActivity) {
			
			((GOMainMobileActivity)fragment.getActivity()).onFavoriteToggledOn();
			
		}
		
	}

}
