package com.allevan.android.goevent.goframework.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.goframework.manager.ScheduleManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

/**
 * Installs the schedule database shipped with the application (the SQL files of
 * assets/schedule, in name order: the schema and the texts) as data version 12.
 */
public final class EventDatabaseHelper {

	/** the data version of the shipped schedule */
	private static final int BUNDLED_VERSION = 12;

	private EventDatabaseHelper() {
	}

	public static void prepare(Context context) {
		StringBuilder script = new StringBuilder();
		try {
			String[] files = context.getAssets().list("schedule");
			Arrays.sort(files);
			for (String file : files) {
				InputStream in = context.getAssets().open("schedule/" + file);
				script.append(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).append('\n');
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("The bundled schedule is missing", e);
		}

		for (int i = 0, count = ScheduleManager.getInstance(context).getScheduleCount(); i < count; i++) {
			String name = AppUtils.getDatabaseName(i, BUNDLED_VERSION);
			context.deleteDatabase(name);
			SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
			db.beginTransaction();
			try {
				// statements end with ";" at the end of a line
				for (String statement : script.toString().split(";\\s*\\n")) {
					if (statement.trim().length() > 0)
						db.execSQL(statement);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.setVersion(BUNDLED_VERSION);
			db.close();
		}
		GOUpdateService.setDatabaseVersion(context);
	}
}
