package com.allevan.android.goevent.goframework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.provider.EventDatabaseHelper;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.io.File;

/**
 * Holds the open schedule database, databases/goevent_&lt;schedule&gt;_&lt;version&gt;.db,
 * for the data version in the preferences.
 */
public final class DatabaseHelper {

	/** the schedule shown by the application */
	private static final int SCHEDULE_INDEX = 0;

	/** the singleton instance */
	private static DatabaseHelper instance;

	// ivars
	private Context context;
	private SQLiteDatabase database;

	private DatabaseHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Get the singleton instance
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context);
		return instance;
	}

	/**
	 * Open the schedule database of the current data version
	 */
	public void open() {
		close();
		String name = AppUtils.getDatabaseName(SCHEDULE_INDEX, GOUpdateService.getDatabaseVersion(context));
		database = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Delete every schedule database and install the bundled one again
	 */
	public void clear() {
		close();
		deleteDatabases("goevent_\\d+_\\d+\\.db");
		EventDatabaseHelper.prepare(context);
	}

	/**
	 * Delete the schedule databases of a replaced data version
	 */
	public void migrate(int oldVersion) {
		close();
		deleteDatabases("goevent_\\d+_" + oldVersion + "\\.db");
	}

	/**
	 * Open the schedule database again, for the data version now in the preferences
	 */
	public void refresh() {
		open();
	}

	private void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	private void deleteDatabases(String pattern) {
		File[] files = context.getDatabasePath("x").getParentFile().listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().matches(pattern))
					context.deleteDatabase(file.getName());
			}
		}
	}
}
