package com.allevan.android.goevent.modules.photos;

import android.view.View;

/**
 * Un tap sur la photo affiche ou masque la barre d'infos.
 */
final class ContainerClickListener implements View.OnClickListener
{
	private PhotoPagerFragment fragment;
	
	ContainerClickListener(final PhotoPagerFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View view)
	{
		this.fragment.handler.removeCallbacks(this.fragment.hideInfoRunnable);
		PhotoPagerFragment.toggleInfoVisibility(this.fragment);
	}
}
