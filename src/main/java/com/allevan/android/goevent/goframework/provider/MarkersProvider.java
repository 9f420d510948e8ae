/*
 * Exposes the Markers table of the user database as a content provider and passes selections
 * straight to SQLite, whatever the URI. bulkInsert saves a batch of pins in one transaction,
 * updating by _id where it can and inserting otherwise.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The Markers table of the user database at {@link MarkersContract#CONTENT_URI}. bulkInsert saves
 * the given pins: a row with a known _id is updated, keeping its map, any other is added.
 */
public class MarkersProvider extends ContentProvider {

	private static final String TABLE = "Markers";

	private GoUserDataHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new GoUserDataHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
		if (id == -1) {
			// insert returns -1 when the row could not be added; the caller gets null instead of
			// an id URI.
			return null;
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;
		db.beginTransaction();
		try {
			for (ContentValues value : values) {
				Long id = value.getAsLong("_id");
				// A value without _id, or whose _id matches no row, is inserted, with that _id if
				// one is given. Example: with row 5 present, values {_id 5} and {no _id} give one
				// update and one insert, for a count of 2; a failed insert is not counted.
				if ((id != null && db.update(TABLE, value, "_id=?", new String[] { id.toString() }) > 0)
						|| db.insert(TABLE, null, value) != -1) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.livewire.marker";
	}
}
