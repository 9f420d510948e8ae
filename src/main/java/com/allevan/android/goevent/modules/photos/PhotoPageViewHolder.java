/*
 * Holds one photo page's image view and state view, which PhotoLoadListener switches while the
 * photo loads.
 */
package com.allevan.android.goevent.modules.photos;

import com.allevan.android.goevent.gcframework.widget.StatefulView;

import greendroid.widget.AsyncImageView;

/**
 * Vues d'une page du PhotoPagerFragment.
 */
final class PhotoPageViewHolder
{
	AsyncImageView photoView;
	StatefulView statefulView;
}
