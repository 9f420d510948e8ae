package com.allevan.android.goevent.goframework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.goframework.provider.GoUserDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favorites, kept in the user database's FavoriteActions table
 * (type 0 for events, 2 for artists; added 1 while it is a favorite).
 */
public final class FavoritesManager {

	/** the singleton instance */
	private static FavoritesManager instance;

	// ivars
	private Context context;
	private SQLiteDatabase database;

	private FavoritesManager(Context context) {
		this.context = context.getApplicationContext();
		database = new GoUserDataHelper(context.getApplicationContext()).getWritableDatabase();
	}

	/**
	 * Get the singleton instance
	 */
	public static FavoritesManager getInstance(Context context) {
		if (instance == null)
			instance = new FavoritesManager(context);
		return instance;
	}

	/**
	 * Get the ids of the favorite events
	 */
	public List<Integer> getShowIds() {
		return getIds(0);
	}

	/**
	 * Get the ids of the favorite artists
	 */
	public List<Integer> getSpeakerIds() {
		return getIds(2);
	}

	/**
	 * Get the ids of all the favorites, events and artists
	 */
	public List<Integer> getFavorites() {
		List<Integer> ids = getShowIds();
		ids.addAll(getSpeakerIds());
		return ids;
	}

	/**
	 * Is the object (type 0 event, 2 artist...) a favorite
	 */
	public boolean isFavorite(int type, int objectId) {
		Cursor cursor = database.query("FavoriteActions", new String[] { "added" }, "type=? AND object_id=?", new String[] { String.valueOf(type), String.valueOf(objectId) }, null, null, null);
		boolean favorite = cursor.moveToFirst() && cursor.getInt(0) == 1;
		cursor.close();
		return favorite;
	}

	/**
	 * Add or remove the favorite; the change waits (must_sync) for FavoriteSyncManager. The reminder
	 * alarms of the favorites before the change are cancelled, those of the favorites after it set.
	 *
	 * @return true when the object is now a favorite
	 */
	public boolean toggle(int type, int objectId) {
		boolean added = !isFavorite(type, objectId);
		AppInitializer reminders = AppInitializer.getInstance(context);
		reminders.cancelAlarms();
		ContentValues values = new ContentValues();
		values.put("object_id", objectId);
		values.put("type", type);
		values.put("timestamp", System.currentTimeMillis());
		values.put("must_sync", 1);
		values.put("added", added ? 1 : 0);
		database.insertWithOnConflict("FavoriteActions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		reminders.scheduleAlarms();
		return added;
	}

	private List<Integer> getIds(int type) {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = database.query("FavoriteActions", new String[] { "object_id" }, "type=? AND added=1", new String[] { String.valueOf(type) }, null, null, null);
		while (cursor.moveToNext())
			ids.add(cursor.getInt(0));
		cursor.close();
		return ids;
	}
}
