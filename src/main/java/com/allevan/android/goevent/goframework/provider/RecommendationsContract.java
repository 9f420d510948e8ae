package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;

/**
 * The music recommender's results, kept in the user database and served by
 * RecommendationsProvider under the column names the results screen reads.
 */
public final class RecommendationsContract {

	public static final String AUTHORITY = "com.allevan.android.livewire.recommendations";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/recommendations");

	private RecommendationsContract() {
	}
}
