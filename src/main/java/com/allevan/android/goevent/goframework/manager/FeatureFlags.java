package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The festival's feature settings, read from the schedule's AppConfiguration table.
 */
public final class FeatureFlags implements Initializer {

	/** the singleton instance */
	private static FeatureFlags instance;

	/**
	 * Get the singleton instance
	 */
	public static FeatureFlags getInstance(Context context) {
		if (instance == null)
			instance = new FeatureFlags(context);
		return instance;
	}

	// ivars
	private Map<String, String> values = new HashMap<String, String>();

	private FeatureFlags(Context context) {
		initialize(context);
	}

	/**
	 * Get a setting; null when it is not set
	 */
	public String getString(String key) {
		return values.get(key);
	}

	/**
	 * Whether a setting is on ("1" or "true")
	 */
	public boolean getBoolean(String key) {
		String value = values.get(key);
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public boolean isEnabled(String key) {
		return getBoolean(key);
	}

	/**
	 * Read the settings of the schedule again
	 */
	@Override
	public void initialize(Context context) {
		Map<String, String> values = new HashMap<String, String>();
		Cursor cursor = QueryHelper.rawQuery(DatabaseHelper.getInstance(context).getDatabase(), "SELECT config_key, value FROM AppConfiguration");
		if (cursor != null) {
			while (cursor.moveToNext())
				values.put(cursor.getString(0), cursor.getString(1));
			cursor.close();
		}
		this.values = values;
	}
}
