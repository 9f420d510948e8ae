package com.allevan.android.goevent.goframework.filter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.TagEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tags of a "tags" column (comma-separated tag ids) with their names from the Tags
 * table. Ids without a name are left out.
 */
public class TagProvider {

	// ivars
	private SparseArray<String> names;

	/**
	 * @param type the object type of the rows (0 event, 1 show, 2 artist, 4 venue); tag ids are
	 *             the same for every type
	 */
	public TagProvider(int type) {
	}

	/**
	 * The tags of a "tags" column value, in its order
	 */
	public List<TagEntry> getTags(Context context, String tags) {
		List<TagEntry> entries = new ArrayList<TagEntry>();
		if (!TextUtils.isEmpty(tags)) {
			for (String id : tags.split(",")) {
				try {
					TagEntry entry = getTag(context, Integer.parseInt(id.trim()));
					if (entry != null)
						entries.add(entry);
				} catch (NumberFormatException e) {
					// not a tag id
				}
			}
		}
		return entries;
	}

	/**
	 * The tag of that id; null when it has no name
	 */
	public TagEntry getTag(Context context, int id) {
		if (names == null) {
			names = new SparseArray<String>();
			Cursor cursor = QueryHelper.rawQuery(DatabaseHelper.getInstance(context).getDatabase(), "SELECT _id, title FROM Tags");
			if (cursor != null) {
				while (cursor.moveToNext())
					names.put(cursor.getInt(0), cursor.getString(1));
				cursor.close();
			}
		}
		String name = names.get(id);
		return name == null ? null : new TagEntry(id, name);
	}
}
