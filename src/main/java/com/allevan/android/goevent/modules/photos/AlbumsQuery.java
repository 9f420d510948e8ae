package com.allevan.android.goevent.modules.photos;

/**
 * Colonnes lues par AlbumsFragment et AlbumsAdapter, dans cet ordre.
 */
final class AlbumsQuery
{
	static final String[] PROJECTION = {"_id", "goevent_id", "title", "subtitle",
		"image_url", "nb_photos", "can_comment", "can_upload"};
	
	private AlbumsQuery()
	{}
}
