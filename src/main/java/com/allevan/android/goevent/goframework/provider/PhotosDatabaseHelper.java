package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the photo database: the albums synced from the content server and their photos. Shared by
 * AlbumsContentProvider and PhotosContentProvider.
 */
public class PhotosDatabaseHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "gophotos.db";

	private static PhotosDatabaseHelper instance;

	public static synchronized PhotosDatabaseHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new PhotosDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private PhotosDatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// goevent_id is unique so that a sync keeps each album's _id, which its photos refer to.
		db.execSQL(
				"CREATE TABLE Albums (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"goevent_id TEXT UNIQUE," +
						"title TEXT," +
						"subtitle TEXT," +
						"image_url TEXT," +
						"can_upload INTEGER," +
						"can_comment INTEGER," +
						"nb_photos INTEGER," +
						"sort_order INTEGER" +
						")"
		);
		db.execSQL(
				"CREATE TABLE Photos (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"goevent_id TEXT," +
						"title TEXT," +
						"author TEXT," +
						"image_url TEXT," +
						"thumbnail_url TEXT," +
						"datetime TEXT," +
						"album_id INTEGER," +
						"sort_order INTEGER" +
						")"
		);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
}
