/*
 * Shows an album's photos one per page in a ViewPager, with an info bar of title, subtitle and
 * date that fades in and out. onCreateView builds the views, restores the page position and starts
 * a loader keyed on the album id. onLoadFinished wraps the returned cursor in a
 * PhotoItemCursorAdapter and a PhotoPagerAdapter, installs them and moves to the saved position.
 * Package-private fields let PagerPageListener, the cursor adapter and the click listener share
 * the pager adapter, the text views and the handler.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.BaseFragment;
import com.allevan.android.goevent.goframework.manager.Analytics;
import com.allevan.android.goevent.goframework.provider.PhotosContentProvider;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import greendroid.widget.AsyncImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fragment affichant les photos d'un album.
 * supporte le swipe left et right pour naviguer. 
 */
public class PhotoPagerFragment extends BaseFragment implements
	LoaderManager.LoaderCallbacks
{
	AppUtils appUtils;
	PhotoPagerAdapter pagerAdapter;
	
	private ViewPager pager;
	
	View infoContainer;
	TextView titleView;
	TextView subtitleView;
	TextView subtitle2View;
	/**
	 * Bound to the looper of the thread that constructs the fragment; every delayed post of
	 * hideInfoRunnable goes through it.
	 */
	final Handler handler = new Handler();
	
	private int position = 0;
	
	/**
	 * Filled by PhotoItemCursorAdapter.newView with one weak reference for each page view it
	 * creates.
	 */
	ArrayList<WeakReference<AsyncImageView>> imageViews =
		new ArrayList<WeakReference<AsyncImageView>>();
	
	Runnable hideInfoRunnable = new HideInfoRunnable(this);
	
	View.OnClickListener containerClickListener = new ContainerClickListener(this);
	
	/**
	 * Affiche ou masque la barre d'infos en fondu ; une fois affichée, elle
	 * se masque après 5 secondes.
	 */
	static void toggleInfoVisibility(final PhotoPagerFragment fragment)
	{
		if (fragment.getActivity() != null)
		{
			// The bar is shown when it is GONE and hidden otherwise, so an INVISIBLE bar counts as
			// visible for this toggle.
			final boolean show =
				fragment.infoContainer.getVisibility() == View.GONE;
			fragment.infoContainer.startAnimation(AnimationUtils.loadAnimation(
				fragment.getActivity(), show ? android.R.anim.fade_in
					: android.R.anim.fade_out));
			fragment.infoContainer.setVisibility(show ? View.VISIBLE
				: View.GONE);
			if (show)
			{
				// Only showing the bar schedules a delayed run; hiding it leaves any post already
				// pending in place.
				fragment.handler.postDelayed(fragment.hideInfoRunnable, 5000);
			}
		}
	}
	
	static AppUtils getAppUtils(final PhotoPagerFragment fragment)
	{
		// Created lazily from the application context; the result stays null while the fragment
		// has no activity and none was created earlier.
		if (fragment.appUtils == null && fragment.getActivity() != null)
		{
			fragment.appUtils =
				new AppUtils(fragment.getActivity().getApplicationContext());
		}
		return fragment.appUtils;
	}
	
	/**
	 * Attache un adapter au pager.
	 */
	@Override
	public void onLoadFinished(final Loader loader, final Object data)
	{
		final Cursor c = (Cursor) data;
		
		// A new pair of adapters is built on every load, each wrapping the new cursor.
		this.pagerAdapter =
			new PhotoPagerAdapter(this, new PhotoItemCursorAdapter(this, c));
		this.pager.setAdapter(this.pagerAdapter);
		
		// When the pager already shows the target page, setCurrentItem would not select a new page
		// and PagerPageListener would not run. The info bar and the page view are therefore filled
		// here, for example on a fresh pager at 0 with a position of 0.
		if ((this.pager.getCurrentItem() == this.position))
		{
			c.moveToPosition(this.position);
			this.titleView.setText(c.getString(4));
			this.subtitleView.setText(c.getString(6));
			this.subtitle2View.setText(DateTimeUtils.format(this.getActivity()
				.getApplicationContext(),
				com.allevan.android.goevent.gcframework.util.DateFormatPattern.EEEdMMMM,
				QueryHelper.parseDate(c.getString(5))));
			
			Analytics
				.getInstance(this.getActivity())
				.trackPageView(
					String
						.format(
							Locale.US,
							"/media/album/%s/photo/%s",
							this.getArguments().getString(
								"com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID"), c
								.getInt(1)));
			
		}
		else
		{
			// Otherwise setCurrentItem selects the saved page, and
			// PagerPageListener.onPageSelected fills the info bar and tracks the page view.
			c.moveToPosition(this.position);
			this.pager.setCurrentItem(this.position);
		}
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
		final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view =
			inflater.inflate(R.layout.photo_pager_view, container, false);
		
		// Info bar
		this.infoContainer = view.findViewById(R.id.info_container);
		this.titleView =
			(TextView) this.infoContainer.findViewById(R.id.title);
		this.subtitleView =
			(TextView) this.infoContainer.findViewById(R.id.subtitle);
		this.subtitle2View =
			(TextView) this.infoContainer.findViewById(R.id.subtitle2);
		
		// The first hide is scheduled five seconds after the view is created.
		this.handler.postDelayed(this.hideInfoRunnable, 5000);
		
		this.pager = (ViewPager) view.findViewById(R.id.paged_view);
		this.pager.setOnPageChangeListener(this.pageChangeListener);
		
		// A saved pager position takes precedence over the one in the arguments, which defaults to
		// 0.
		if (null != savedInstanceState)
		{
			this.position = savedInstanceState.getInt(
				"com.allevan.android.goevent.bundle.POSITION");
		}
		else
		{
			this.position =
				this.getArguments().getInt("com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION", 0);
		}
		
		// The loader id is the album id plus 512: album 7 uses 519, and a missing id (-1) uses
		// 511. Different albums therefore keep separate loaders in the activity's LoaderManager.
		this.getActivity()
			.getLoaderManager()
			.initLoader(
				this.getArguments().getInt("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", -1)
					+ 512, Bundle.EMPTY, this);
		
		return view;
	}
	
	@Override
	public final String getMetricsViewName()
	{
		// Returns a fixed name instead of a path; page views are tracked per photo in
		// onLoadFinished and PagerPageListener.
		return "NO_ANALYTICS";
	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		if (this.pager != null)
		{
			// Saves the current page, which onCreateView reads back when the fragment is
			// recreated.
			outState.putInt("com.allevan.android.goevent.bundle.POSITION",
				this.pager.getCurrentItem());
		}
	}
	
	/**
	 * Initialized when the instance is constructed, before onCreateView registers it on the pager.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener =
		new PagerPageListener(this);
	
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args)
	{
		// The id argument is ignored. The album id is read from the arguments again, and rows come
		// ordered by the sort_order that AlbumPhotosXmlParser stored.
		return new CursorLoader(
			this.getActivity(),
			PhotosContentProvider.getOnePhotoContentUri(this.getArguments()
				.getInt("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", -1)), PhotosQuery.PROJECTION, null, null,
			"sort_order ASC");
	}
	
	@Override
	public void onLoaderReset(final Loader loader)
	{
		// Only the page index is reset here.
		this.pager.setCurrentItem(0);
	}
}
