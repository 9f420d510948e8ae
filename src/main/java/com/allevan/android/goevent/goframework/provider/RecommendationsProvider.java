package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the Recommendations of the user database (read only) as _id, Type, Title, PhotoSuffix,
 * PerfectMatch and ReferencedBy (the titles the item was recommended from, joined), perfect
 * matches first and then by score, which the results screen's headers rely on.
 */
public class RecommendationsProvider extends ContentProvider {

	private static final String QUERY = "SELECT r.object_id AS _id, r.type AS Type, r.title AS Title, " +
			"r.photo_suffix AS PhotoSuffix, r.perfect_match AS PerfectMatch, " +
			"(SELECT group_concat(f.title, ', ') FROM RecommendationsFroms f " +
			"WHERE f.recommended_id = r.object_id AND f.recommended_type = r.type) AS ReferencedBy " +
			"FROM Recommendations r ORDER BY r.perfect_match DESC, r.score DESC, r.title";

	private GoUserDataHelper helper;

	@Override
	public boolean onCreate() {
		helper = new GoUserDataHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final Cursor cursor = helper.getReadableDatabase().rawQuery(QUERY, null);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.livewire.recommendation";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
