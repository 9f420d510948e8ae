/*
 * Reads the favorite actions marked must_sync from the user database, posts them as plain text to
 * the server, and clears their flag once the server answers with a 2xx status. sync hands this
 * work to the application's executor rather than running it on the caller's thread. The instance
 * must therefore be created from a context whose application context is a GDApplication. Actions
 * that fail to send keep must_sync set, so the next sync picks them up again.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.allevan.android.goevent.goframework.provider.GoUserDataHelper;
import com.allevan.android.goevent.goframework.util.ServerUrls;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import greendroid.app.GDApplication;

/**
 * Sends the user's favorite changes to the server.
 */
public final class FavoriteSyncManager implements Initializer {

	private static final String TAG = FavoriteSyncManager.class.getSimpleName();

	/** where the favorite actions are posted */
	private static final String FAVORITES_URL = ServerUrls.ROOT_URL + "favorites";

	/** the singleton instance */
	private static FavoriteSyncManager instance;

	// ivars
	private Context context;
	private GoUserDataHelper helper;

	private FavoriteSyncManager(Context context) {
		this.context = context.getApplicationContext();
		this.helper = new GoUserDataHelper(this.context);
	}

	/**
	 * Get the singleton instance
	 */
	public static FavoriteSyncManager getInstance(Context context) {
		if (instance == null)
			instance = new FavoriteSyncManager(context);
		return instance;
	}

	/**
	 * Whether favorite actions wait to be sent (must_sync set)
	 */
	public boolean hasPendingSync() {
		return DatabaseUtils.queryNumEntries(getDatabase(), "FavoriteActions", "must_sync=1") > 0;
	}

	/**
	 * Send the waiting favorite actions to the server, in the background
	 *
	 * @param force if <i>true</i>, post even when no action waits
	 */
	public void sync(final boolean force) {
		((GDApplication) context).getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				post(force);
			}
		});
	}

	private void post(boolean force) {
		SQLiteDatabase database = getDatabase();
		// ids keeps the _id of each row written into the body, so that only those rows are cleared
		// afterwards, not rows flagged while the request was running.
		List<String> ids = new ArrayList<String>();
		StringBuilder body = new StringBuilder();
		Cursor cursor = database.query("FavoriteActions", new String[] { "_id", "object_id", "type", "added", "timestamp" }, "must_sync=1", null, null, null, null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
			// one line per action: object_id,type,added,timestamp
			body.append(String.format(Locale.US, "%d,%d,%d,%d\n", cursor.getLong(1), cursor.getInt(2), cursor.getInt(3), cursor.getLong(4)));
		}
		cursor.close();
		// With force, the request is posted even when the body is empty; for example, when no row
		// waits, it goes out with zero bytes.
		if (ids.isEmpty() && !force)
			return;

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(FAVORITES_URL).openConnection();
			try {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
				// Any status outside 200-299 is thrown as an IOException (e.g. 404 / 100 gives 4),
				// so the flags below stay set.
				if (connection.getResponseCode() / 100 != 2)
					throw new IOException("HTTP " + connection.getResponseCode());
			} finally {
				connection.disconnect();
			}
			// This is reached only after a successful response. Each sent row's must_sync becomes
			// 0, so hasPendingSync turns false unless new actions were added meanwhile.
			ContentValues values = new ContentValues();
			values.put("must_sync", 0);
			for (String id : ids)
				database.update("FavoriteActions", values, "_id=?", new String[] { id });
		} catch (IOException e) {
			Log.e(TAG, "Sending the favorites failed", e);
		}
	}

	private SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	@Override
	public void initialize(Context context) {
	}
}
