/*
 * Hides a PhotoPagerFragment's info bar by toggling it, and only when the bar is currently shown.
 */
package com.allevan.android.goevent.modules.photos;

import android.view.View;

/**
 * Masque la barre d'infos si elle est affichée.
 */
final class HideInfoRunnable implements Runnable
{
	private PhotoPagerFragment fragment;
	
	HideInfoRunnable(final PhotoPagerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void run()
	{
		// Toggling only when VISIBLE keeps a late run from showing a bar that is already hidden.
		if (this.fragment.infoContainer != null
			&& this.fragment.infoContainer.getVisibility() == View.VISIBLE)
		{
			PhotoPagerFragment.toggleInfoVisibility(this.fragment);
		}
	}
}
