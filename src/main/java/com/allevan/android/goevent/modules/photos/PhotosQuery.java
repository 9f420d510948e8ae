package com.allevan.android.goevent.modules.photos;

/**
 * Colonnes lues pour les photos d'un album, dans cet ordre.
 */
final class PhotosQuery
{
	static final String[] PROJECTION = {"_id", "goevent_id", "thumbnail_url",
		"image_url", "title", "datetime", "author"};
	
	private PhotosQuery()
	{}
}
