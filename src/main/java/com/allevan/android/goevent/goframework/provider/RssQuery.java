package com.allevan.android.goevent.goframework.provider;

/**
 * The columns of an RSS item, in the order the list and FeedProvider read them.
 */
public final class RssQuery {

	public static final String[] PROJECTION = {
			"_id", "title", "subtitle", "thumbnail_url", "image_url", "content", "content_url", "header_flag", "date"
	};

	private RssQuery() {
	}
}
