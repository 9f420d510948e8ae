package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database of the RSS items and tweets behind FeedProvider.
 */
public class FeedDatabaseHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "feeds.db";

	public FeedDatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		// _id is the hash of the item's URL or title: a second insert of the same item conflicts
		// and FeedProvider updates it in place.
		db.execSQL(
				"CREATE TABLE Rss (" +
						"_id INTEGER PRIMARY KEY," +
						"rss_type INTEGER," +
						"title TEXT," +
						"subtitle TEXT," +
						"content TEXT," +
						"content_url TEXT," +
						"date TEXT," +
						"image_url TEXT," +
						"thumbnail_url TEXT," +
						"priority TEXT," +
						"header_flag INTEGER DEFAULT 0" +
						")"
		);
		db.execSQL(
				"CREATE TABLE Tweets (" +
						"_id INTEGER PRIMARY KEY," +
						"created_at TEXT," +
						"header_flag INTEGER DEFAULT 0" +
						")"
		);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
}
