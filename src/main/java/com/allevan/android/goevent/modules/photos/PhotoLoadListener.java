/*
 * Switches one photo page's StatefulView between loading, content and error as its AsyncImageView
 * reports progress. The photo view is made visible only once a bitmap has loaded.
 */
package com.allevan.android.goevent.modules.photos;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import greendroid.widget.AsyncImageView;
import com.allevan.android.goevent.gcframework.widget.StatefulView;

/**
 * Passe la page en chargement, contenu ou erreur selon le chargement de sa photo.
 */
final class PhotoLoadListener implements AsyncImageView.OnImageViewLoadListener
{
	private PhotoItemCursorAdapter adapter;
	private PhotoPageViewHolder holder;
	
	PhotoLoadListener(final PhotoItemCursorAdapter adapter,
		final PhotoPageViewHolder holder)
	{
		this.adapter = adapter;
		this.holder = holder;
	}
	
	@Override
	public final void onLoadingStarted(final AsyncImageView imageView)
	{
		this.holder.statefulView.setState(StatefulView.STATE_LOADING);
		// The loading title is set white on every start, so whichever loading view the
		// StatefulView returns gets the colour.
		this.holder.statefulView.getLoadingView().getTitleView().setTextColor(Color.WHITE);
		// INVISIBLE hides the photo but keeps its place in the layout.
		this.holder.photoView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public final void onLoadingEnded(final AsyncImageView imageView,
		final Bitmap image)
	{
		this.holder.statefulView.setState(StatefulView.STATE_CONTENT);
		this.holder.photoView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public final void onLoadingFailed(final AsyncImageView imageView,
		final Throwable throwable)
	{
		this.holder.statefulView.setState(StatefulView.STATE_ERROR);
		// The error view's title and message are both made white, matching the loading title.
		this.holder.statefulView.getErrorView().getTitleView().setTextColor(Color.WHITE);
		this.holder.statefulView.getErrorView().getMessageView().setTextColor(Color.WHITE);
		this.holder.photoView.setVisibility(View.INVISIBLE);
	}
}
