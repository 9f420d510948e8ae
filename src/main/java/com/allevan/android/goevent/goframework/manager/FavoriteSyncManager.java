package com.allevan.android.goevent.goframework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allevan.android.goevent.goframework.provider.GoUserDataHelper;
import com.allevan.android.goevent.goframework.util.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends the user's favorite changes to the server.
 */
public final class FavoriteSyncManager implements Initializer {

	private static final String TAG = FavoriteSyncManager.class.getSimpleName();

	/** where the favorite changes are posted, as a JSON array */
	public static final String FAVORITES_URL = ServerUrls.ROOT_URL + "favorites";

	/** the singleton instance */
	private static FavoriteSyncManager instance;

	// ivars
	private Context context;
	private SQLiteDatabase database;
	private boolean syncing;

	private FavoriteSyncManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Get the singleton instance
	 */
	public static FavoriteSyncManager getInstance(Context context) {
		if (instance == null)
			instance = new FavoriteSyncManager(context);
		return instance;
	}

	/** the user database, opened on first use */
	private synchronized SQLiteDatabase getDatabase() {
		if (database == null)
			database = new GoUserDataHelper(context).getWritableDatabase();
		return database;
	}

	/**
	 * Do favorite changes wait to be sent
	 */
	public boolean hasPendingSync() {
		Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM FavoriteActions WHERE must_sync=1", null);
		boolean pending = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return pending;
	}

	/**
	 * Send the waiting changes in the background; force sends every favorite action, not only the waiting ones
	 */
	public synchronized void sync(final boolean force) {
		if (syncing)
			return;
		syncing = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					send(force);
				} catch (IOException | JSONException e) {
					Log.e(TAG, "Favorite sync failed", e);
				} finally {
					syncing = false;
				}
			}
		}).start();
	}

	private void send(boolean force) throws IOException, JSONException {
		JSONArray actions = new JSONArray();
		long lastTimestamp = 0;
		Cursor cursor = getDatabase().rawQuery("SELECT object_id, type, timestamp, added FROM FavoriteActions WHERE must_sync=1 OR ?", new String[] { force ? "1" : "0" });
		while (cursor.moveToNext()) {
			actions.put(new JSONObject().put("object_id", cursor.getInt(0)).put("type", cursor.getInt(1))
					.put("timestamp", cursor.getLong(2)).put("added", cursor.getInt(3) == 1));
			lastTimestamp = Math.max(lastTimestamp, cursor.getLong(2));
		}
		cursor.close();
		if (actions.length() == 0)
			return;

		HttpURLConnection connection = (HttpURLConnection) new URL(FAVORITES_URL).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(actions.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			if (connection.getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + connection.getResponseCode());
		} finally {
			connection.disconnect();
		}

		// changes made while sending stay waiting
		ContentValues values = new ContentValues();
		values.put("must_sync", 0);
		getDatabase().update("FavoriteActions", values, "must_sync=1 AND timestamp<=?", new String[] { String.valueOf(lastTimestamp) });
	}

	@Override
	public void initialize(Context context) {
	}
}
