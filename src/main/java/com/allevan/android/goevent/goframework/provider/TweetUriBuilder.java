package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * The URI of one tweet of FeedProvider.
 */
public final class TweetUriBuilder {

	private TweetUriBuilder() {
	}

	public static Uri buildUri(final long id) {
		return Uri.parse("content://com.allevan.android.livewire.feed/tweets/" + id);
	}
}
