/*
 * Keeps PhotoPagerFragment's info bar in step with the pager. Each time a page is selected, it
 * moves the shared photo cursor to that row, writes columns 4 and 6 and a formatted date into the
 * fragment's text views, and records a page view. The scroll callbacks are left empty.
 */
package com.allevan.android.goevent.modules.photos;

import android.database.Cursor;
import android.support.v4.view.ViewPager;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.manager.Analytics;

import java.util.Locale;

final class PagerPageListener implements ViewPager.OnPageChangeListener
{
	private PhotoPagerFragment fragment;
	
	PagerPageListener(final PhotoPagerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onPageScrollStateChanged(final int state)
	{}
	
	@Override
	public final void onPageScrolled(final int position, final float positionOffset,
		final int positionOffsetPixels)
	{}
	
	/**
	 * Update le titre et le sous-titre avec l'auteur de la photo quand on change de page.
	 */
	@Override
	public final void onPageSelected(final int position)
	{
		// The listener can fire after the fragment has left its activity; nothing is touched in
		// that case.
		if (this.fragment.getActivity() != null)
		{
			final Cursor cursor =
				this.fragment.pagerAdapter.getCursorAdapter()
					.getCursor();
			// This is the same cursor that PhotoPagerAdapter moves when it builds pages, so the
			// position must be set here before any column is read.
			cursor.moveToPosition(position);
			
			this.fragment.titleView.setText(cursor.getString(4));
			this.fragment.subtitleView.setText(cursor.getString(6));
			// Column 5 is parsed as a stored date by QueryHelper and then formatted with the
			// EEEdMMMM pattern.
			this.fragment.subtitle2View.setText(DateTimeUtils.format(
				this.fragment.getActivity().getApplicationContext(),
				com.allevan.android.goevent.gcframework.util.DateFormatPattern.EEEdMMMM,
				QueryHelper.parseDate(cursor.getString(5))));
			
			// The path combines the album's goevent id from the fragment arguments with the
			// integer in column 1; album "42" and photo 7 give /media/album/42/photo/7. Locale.US
			// keeps the formatting independent of the device locale.
			Analytics
				.getInstance(this.fragment.getActivity())
				.trackPageView(
					String
						.format(
							Locale.US,
							"/media/album/%s/photo/%s",
							this.fragment
								.getArguments()
								.getString(
									"com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID"),
							cursor.getInt(1)));
		}
	}
}
