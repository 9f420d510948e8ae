/*
 * Builds and binds the page views of the photo pager from PhotoPagerFragment's cursor. newView
 * inflates a page and stores its image view and state view in a PhotoPageViewHolder. It also
 * attaches a PhotoLoadListener and registers the image view with the fragment. bindView then
 * points the image at the current row. PhotoPagerAdapter calls both methods, moving the cursor
 * first, and reuses views across rows, so bindView has to reset every part of a page's state.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.widget.adapter.BaseCursorAdapter;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.livewire.R;

import greendroid.widget.AsyncImageView;

import java.lang.ref.WeakReference;

final class PhotoItemCursorAdapter extends BaseCursorAdapter
{
	/**
	 * Supplies the activity for inflation and resources, as well as the shared imageViews list and
	 * the container click listener.
	 */
	final PhotoPagerFragment fragment;
	
	public PhotoItemCursorAdapter(final PhotoPagerFragment fragment, Cursor c)
	{
		super(fragment.getActivity(), c);
		this.fragment = fragment;
	}
	
	@Override
	public final View newView(final Context context,
		final ViewGroup parent)
	{
		final View v =
			this.fragment.getActivity().getLayoutInflater()
				.inflate(R.layout.photo_pager_view_item, parent, false);
		
		final PhotoPageViewHolder holder = new PhotoPageViewHolder();
		
		// Utilise un imageView personnalisé ...
		holder.photoView = (AsyncImageView) v.findViewById(R.id.photo);
		
		final StringResources s = StringResources.getInstance(this.fragment.getActivity());
		
		// Uses the same error and loading string resources as AlbumsFragment; no empty message is
		// set.
		holder.statefulView = (StatefulView) v.findViewById(R.id.stateful_view);
		holder.statefulView.setErrorTitle(s.getString(110));
		holder.statefulView.setErrorMessage(s.getString(112));
		holder.statefulView.setLoadingMessage(s.getString(50702));
		
		holder.photoView.setOnImageViewLoadListener(new PhotoLoadListener(this, holder));
		v.setTag(holder);
		
		// Held through a weak reference so the fragment's list does not keep page views alive.
		this.fragment.imageViews.add(new WeakReference<AsyncImageView>(
			holder.photoView));
		
		return v;
	}
	
	/**
	 * Affiche la photo si elle est chargée, sinon l'état chargement ou
	 * l'état erreur.
	 */
	@Override
	public final void bindView(final View v, final Context context,
		final Cursor c)
	{
		final PhotoPageViewHolder holder = (PhotoPageViewHolder) v.getTag();
		
		// The cached bitmap for the value in column 2 becomes the default image shown while the
		// URL from column 3 loads.
		final Bitmap photoBitmap =
			AppUtils.getImageCache(this.fragment.getActivity()).get(c.getString(2));
		
		holder.photoView.setDefaultImageBitmap(photoBitmap);
		holder.photoView.setUrl(c.getString(3));
		// Called on every bind because the view may have been recycled from another row.
		holder.photoView.reload();
		
		// The state is read right after reload. A loaded image shows content, a pending load shows
		// the loading state, and anything else shows the error state. In the last two cases the
		// image view is made INVISIBLE, so it still keeps its layout space.
		if (holder.photoView.isLoaded())
		{
			holder.statefulView.setState(StatefulView.STATE_CONTENT);
			holder.photoView.setVisibility(View.VISIBLE);
		}
		else if (holder.photoView.isLoading())
		{
			holder.statefulView.setState(StatefulView.STATE_LOADING);
			holder.statefulView.getLoadingView().getTitleView().setTextColor(Color.WHITE);
			holder.photoView.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.statefulView.setState(StatefulView.STATE_ERROR);
			holder.statefulView.getErrorView().getTitleView().setTextColor(Color.WHITE);
			holder.statefulView.getErrorView().getMessageView().setTextColor(Color.WHITE);
			holder.photoView.setVisibility(View.INVISIBLE);
		}
		
		final View container = v.findViewById(R.id.container);
		// Set again on each bind, so every page, recycled or new, uses the fragment's shared
		// containerClickListener.
		container.setOnClickListener(this.fragment.containerClickListener);
	}
}
