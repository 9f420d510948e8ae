/*
 * Defines the map database's two tables, which are created when the file is first opened, and lets
 * startup reset it to empty. Annotations rows point at their map only through map_id; no key links
 * the two tables.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The map database: the maps and their annotations, filled by the map updates.
 */
public class MapDatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "gomap.db";
	public static final int DATABASE_VERSION = 1;

	public MapDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Start again from an empty map database
	 */
	public static void prepare(Context context) {
		// Deleting the file first makes the next open run onCreate again, so the tables come back
		// empty; opening and closing at once leaves only the freshly created file.
		context.deleteDatabase(DATABASE_NAME);
		new MapDatabaseHelper(context).getWritableDatabase().close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Maps (_id INTEGER PRIMARY KEY, width INTEGER, height INTEGER, background TEXT, " +
				"pin_on_map INTEGER, top_left_latitude REAL, top_left_longitude REAL, bottom_right_latitude REAL, bottom_right_longitude REAL, " +
				"level INTEGER, tile_size INTEGER, max_tiles_columns INTEGER, max_tiles_rows INTEGER)");
		db.execSQL("CREATE TABLE Annotations (_id INTEGER PRIMARY KEY, map_id INTEGER, x INTEGER, y INTEGER, width INTEGER, height INTEGER, " +
				"element_id INTEGER, type INTEGER, generic TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
