/*
 * Caches text strings from the Texts table of the shared database in a lazily created singleton.
 * loadTexts fills two maps: plain texts of type 0 keyed by foreign_id, and formatted variants of
 * types 1 to 3 kept as three-slot lists; refresh reloads both. Plain and formatted lookups read
 * these caches, while getText with a non-zero type queries the database on each call. The other
 * short accessors forward to these methods.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * String resources manager class
 *
 * Keeps text data in memory for quick access;
 * the data can be reloaded through the {@link Refreshable}
 * interface.
 */
public final class StringResources implements Refreshable {

	/** the singleton instance */
	private static StringResources instance;

	// ivars
	private SparseArray<String> texts;
	/**
	 * Slot 0, 1 and 2 of each list hold the type 1, 2 and 3 texts; a type with no row stays null.
	 */
	private SparseArray<List<String>> formattedTexts;

	/**
	 * Constructor
	 */
	private StringResources(Context context) {

		loadTexts(context);
	}

	/**
	 * Load texts
	 */
	private void loadTexts(Context context) {

		// Both maps are built in locals and assigned together at the end, so a refresh never
		// leaves readers with half-filled maps.
		SparseArray<String> texts = new SparseArray<String>();
		SparseArray<List<String>> formattedTexts = new SparseArray<List<String>>();

		SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase();
		Cursor cursor;

		// load simple texts
		cursor = QueryHelper.rawQuery(db, String.format(Locale.US,
			"SELECT foreign_id, value " +
			"FROM Texts " +
			"WHERE type=%d ",
			0));
		if (cursor != null) {
			while (cursor.moveToNext()) {

				int id = cursor.getInt(0);
				String value = cursor.getString(1);
				// Empty values are not stored, so getText falls back to "" for them. A literal
				// backslash followed by n in the stored text becomes a real newline.
				if (!TextUtils.isEmpty(value))
					texts.put(id, value.replaceAll("\\\\n", "\n"));
			}
			cursor.close();
		}

		// load formatted texts
		cursor = QueryHelper.rawQuery(db, String.format(Locale.US,
			"SELECT foreign_id, type, value " +
			"FROM Texts " +
			"WHERE type IN (%1$d, %2$d, %3$d) " +
			"ORDER BY foreign_id ASC, type ASC",
			1,
			2,
			3));
		if (cursor != null) {

			List<String> list = null;
			int currentId = -1;

			while (cursor.moveToNext()) {

				int id = cursor.getInt(0);
				// This relies on ORDER BY foreign_id: rows for one id arrive together, and a new
				// id starts a fresh three-slot list.
				if (id != currentId) {
					list = Arrays.asList(new String[] { null, null, null });
					formattedTexts.put(currentId = id, list);
				}

				String value = cursor.getString(2);
				int type = cursor.getInt(1);

				if (!TextUtils.isEmpty(value)) {
					value = value.replaceAll("\\\\n", "\n");
					// Only types 1 to 3 can reach here, because of the WHERE clause.
					switch (type) {
						case 1: list.set(0, value); break;
						case 2: list.set(1, value); break;
						case 3: list.set(2, value); break;
					}
				}
			}
			cursor.close();
		}

		this.texts = texts;
		this.formattedTexts = formattedTexts;
	}

	/**
	 * Accessor to singleton instance
	 */
	public static StringResources getInstance(Context context) {
		if (instance == null)
			instance = new StringResources(context);
		return instance;
	}

	public static StringResources from(Context context) {
		return getInstance(context);
	}

	/**
	 * Get a simple string
	 */
	public String getText(int resId) {
		// Type 0 reads only the cache, so the null context is never used.
		return getText(resId, 0, null);
	}

	/**
	 * Get a string given its type
	 */
	public String getText(int resId, int type, Context context) {
		String result;
		switch (type) {

			case 0:
				result = texts.get(resId);
				if (result == null) result = "";
				break;

			default:
				// Any other type is read straight from the database and needs a non-null context.
				String query = String.format(Locale.US,
					"SELECT value " +
					"FROM Texts " +
					"WHERE foreign_id=%d AND type=%d ",
					resId, type);
				SQLiteDatabase db = DatabaseHelper.getInstance(context).getDatabase();
				Cursor cursor = QueryHelper.rawQuery(db, query);
				String txt = null;
				if (cursor != null) {
					if (cursor.moveToFirst())
						txt = cursor.getString(0);
					cursor.close();
				}
				if (txt != null)
					result = txt.replaceAll("\\\\n", "\n");
				else result = "";
				break;
		}
		return result;
	}

	/**
	 * Get a formatted string
	 */
	public String getFormattedText(int resId, Object... values) {
		// When the text is missing, the format string is "", so the result is "".
		return String.format(Locale.US, getText(resId, 0, null), values);
	}

	/**
	 * Get a formatted string given its type
	 */
	public String getFormattedText(int resId, int type, Object... values) {

		int index;
		switch (type) {
			case 0: index = 0; break;
			case 1: index = 1; break;
			default: index = 2; break;
		}

		List<String> formats = formattedTexts.get(resId);
		String text;

		// A missing list or an empty slot gives ""; unlike the plain overload, this format uses
		// the default locale.
		if (formats != null && formats.get(index) != null)
			text = String.format(formats.get(index), values);
		else text = "";

		return text;
	}

	public String getString(int resId) {
		return getText(resId);
	}

	public String getString(int resId, String value) {
		return getFormattedText(resId, value);
	}

	public String get(int resId) {
		return getText(resId);
	}

	public String getContent(int resId, int type, Context context) {
		return getText(resId, type, context);
	}

	public String getFormattedString(int resId, Object[] values) {
		return getFormattedText(resId, values);
	}

	/**
	 * Get a quantity string: the count picks the slot, as in {@link #getFormattedText(int, int, Object...)}
	 */
	public String getQuantityString(int resId, int count, Object... values) {
		// A count of 0 picks the type 1 text, 1 picks type 2, and any other value, including a
		// negative one, picks type 3.
		return getFormattedText(resId, count, values);
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder("TextManager [\n");

		SparseArray<String> entries = texts;
		for (int i = 0, c = entries.size(); i < c; i++) {
			int key = entries.keyAt(i);
			sb.append(key).append("=>").append(entries.get(key)).append("\n");
		}

		sb.append("]");

		return sb.toString();
	}

	/**
	 * {@link Refreshable} implementation
	 */
	@Override
	public void refresh(Context context) {
		// Rebuilds both caches from the current database.
		loadTexts(context);
	}
}
