/*
 * Creates and migrates the local SQLite database of user data: map markers, favorite actions that
 * carry a sync flag, and recommendations together with the sources they came from.
 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is below
 * DATABASE_VERSION. onUpgrade walks the old version forward one step at a time. When it cannot
 * reach the current version, it drops every table and runs onCreate again.
 */
package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoUserDataHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on the next open; the chain in onUpgrade
	 * must then end at the new number, otherwise all user tables are dropped and rebuilt empty.
	 */
	public static final int DATABASE_VERSION = 6;
	public static final String DATABASE_NAME = "gouserdata.db";

	/**
	 * Removes the whole database file, so the next open of the helper goes through onCreate again.
	 */
	public static void deleteUserDatabase(final Context context) {
		context.deleteDatabase(DATABASE_NAME);
	}

	public GoUserDataHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE Markers (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"map_id INTEGER," +
						"position_x INTEGER," +
						"position_y INTEGER," +
						"title TEXT," +
						"subtitle TEXT" +
						")"
		);
		// The UNIQUE pair allows a single favorite row for each object id and type.
		db.execSQL(
				"CREATE TABLE FavoriteActions (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"object_id INTEGER, " +
						"type INTEGER, " +
						"timestamp INTEGER, " +
						"must_sync INTEGER, " +
						"added INTEGER," +
						"UNIQUE (object_id,type)" +
						")"
		);
		createRecommendationTables(db);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
		// Each step moves oldVersion forward so the next check continues the chain; for example 2
		// becomes 3, then 5, then 6.
		if (oldVersion == 2) {
			db.execSQL(
					"CREATE TABLE FavoriteActions (" +
							"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"object_id INTEGER, " +
							"type INTEGER, " +
							"timestamp INTEGER, " +
							"must_sync INTEGER, " +
							"added INTEGER," +
							"UNIQUE (object_id,type)" +
							")"
			);
			oldVersion = 3;
		}

		// Versions 3 and 4 both reach 5 by building the recommendation tables from scratch.
		if (oldVersion == 3) {
			createRecommendationTables(db);
			oldVersion = 5;
		}

		if (oldVersion == 4) {
			createRecommendationTables(db);
			oldVersion = 5;
		}

		if (oldVersion == 5) {
			db.execSQL("DROP TABLE IF EXISTS Notes");
			db.execSQL("DROP TABLE IF EXISTS Tickets");
			oldVersion = 6;
		}

		// Reached for any starting version the chain does not handle, such as 1: all four tables
		// are dropped and recreated, so their rows are lost.
		if (oldVersion != 6) {
			db.execSQL("DROP TABLE IF EXISTS Markers");
			db.execSQL("DROP TABLE IF EXISTS FavoriteActions");
			db.execSQL("DROP TABLE IF EXISTS RecommendationsFroms");
			db.execSQL("DROP TABLE IF EXISTS Recommendations");

			onCreate(db);
		}
	}

	/**
	 * Dropping first lets this run on a database that already has these tables;
	 * RecommendationsFroms, whose foreign key points into Recommendations, is dropped before it.
	 */
	private static void createRecommendationTables(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS RecommendationsFroms");
		db.execSQL("DROP TABLE IF EXISTS Recommendations");
		db.execSQL(
				"CREATE TABLE Recommendations (" +
						"object_id INTEGER, " +
						"type INTEGER, " +
						"title TEXT, " +
						"photo_suffix TEXT, " +
						"score REAL, " +
						"perfect_match INTEGER, " +
						"PRIMARY KEY (object_id,type)" +
						")"
		);

		// Each row records one source of a recommendation and is tied by recommended_id and
		// recommended_type to a Recommendations key.
		db.execSQL(
				"CREATE TABLE RecommendationsFroms (" +
						"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
						"title TEXT NOT NULL, " +
						"origin TEXT NOT NULL, " +
						"id INTEGER," +
						"type INTEGER," +
						"recommended_id INTEGER NOT NULL," +
						"recommended_type INTEGER NOT NULL," +
						"FOREIGN KEY (recommended_id,recommended_type) REFERENCES Recommendations(object_id,type)" +
						")"
		);
	}

	private static final String TAG = GoUserDataHelper.class.getSimpleName();

}
