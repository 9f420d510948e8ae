package com.allevan.android.goevent.goframework.provider;

/**
 * The columns of a tweet that FeedProvider reads.
 */
public final class TweetProjection {

	public static final String[] COLUMNS = {"_id", "created_at", "header_flag"};

	private TweetProjection() {
	}
}
