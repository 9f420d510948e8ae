package com.allevan.android.goevent.goframework.provider;

import android.content.Context;

/**
 * The content database, created empty on the first launch.
 */
public final class ContentDatabaseHelper {

	public static final String DATABASE_NAME = "gocontent.db";

	private ContentDatabaseHelper() {
	}

	public static void prepare(Context context) {
		context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null).close();
	}
}
