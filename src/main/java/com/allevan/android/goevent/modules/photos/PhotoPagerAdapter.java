/*
 * Supplies pages to the photo ViewPager, delegating view creation and binding to a
 * PhotoItemCursorAdapter. It keeps its own pool of the views the pager removes, ready for reuse.
 * The page views themselves are the keys the pager tracks, and the page count follows the cursor
 * adapter's count.
 */
package com.allevan.android.goevent.modules.photos;

import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * PagerAdapter qui recycle les vues des photos.
 */
final class PhotoPagerAdapter extends PagerAdapter
{
	/**
	 * Holds views handed back by destroyItem until they are rebound. It grows only when a page is
	 * destroyed and shrinks each time one is reused.
	 */
	private ArrayList<View> recycledViews = new ArrayList<View>();
	private PhotoPagerFragment fragment;
	/**
	 * Adapter fournissant les vues des photos.
	 */
	private PhotoItemCursorAdapter cursorAdapter;
	
	public PhotoPagerAdapter(final PhotoPagerFragment fragment,
		final PhotoItemCursorAdapter adapter)
	{
		super();
		this.fragment = fragment;
		this.cursorAdapter = adapter;
	}
	
	@Override
	public final int getCount()
	{
		return this.cursorAdapter.getCount();
	}
	
	@Override
	public final Object instantiateItem(
		final ViewGroup collection, final int position)
	{
		final Cursor cursor = this.cursorAdapter.getCursor();
		
		// bindView reads the cursor's current row, so the cursor must be moved to this position
		// before binding.
		cursor.moveToPosition(position);
		
		View v;
		if (this.recycledViews.isEmpty())
		{
			// A new view is inflated only when no destroyed page is waiting to be reused.
			v = this.cursorAdapter.newView(this.fragment.getActivity(), collection);
		}
		else
		{
			v = this.recycledViews.remove(0);
		}
		
		this.cursorAdapter
			.bindView(
				v,
				this.fragment.getActivity(),
				this.cursorAdapter.getCursor());
		
		collection.addView(v);
		
		// The view is returned as the page key, which isViewFromObject compares by identity.
		return v;
	}
	
	@Override
	public final void destroyItem(final ViewGroup collection, final int position,
		final Object view)
	{
		final View v = (View) view;
		collection.removeView(v);
		this.recycledViews.add(v);
	}
	
	@Override
	public final boolean isViewFromObject(final View view, final Object object)
	{
		return view == object;
	}
	
	public final PhotoItemCursorAdapter getCursorAdapter()
	{
		return this.cursorAdapter;
	}
}
