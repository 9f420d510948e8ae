/*
 * Holds the content URI at which FeedProvider serves its RSS items.
 */
package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * The RSS items of FeedProvider.
 */
public final class RssTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.allevan.android.livewire.feed/rss");

	private RssTable() {
	}
}
