package com.allevan.android.goevent.goframework.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.allevan.android.goevent.goframework.provider.MapDatabaseHelper;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The interactive maps. The image update delivers each map to the Maps folder of the resources:
 * Maps/&lt;id&gt;/map.json (the Maps row's columns, and its "annotations": the Annotations rows),
 * Maps/&lt;id&gt;/image.png (its picture in the maps list) and
 * Maps/&lt;id&gt;/&lt;zoom level&gt;/&lt;row&gt;_&lt;column&gt;.png (its tiles). A map is loaded into
 * the map database when it is first shown; after each update the database is emptied, so the
 * maps are loaded again from their new files.
 */
public final class MapDataManager implements Initializer {

	/** the singleton instance */
	private static MapDataManager instance;

	// ivars
	private final Context context;
	private final Set<MapViewListener> listeners = new CopyOnWriteArraySet<MapViewListener>();

	private MapDataManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Get the singleton instance
	 */
	public static MapDataManager getInstance(Context context) {
		if (instance == null)
			instance = new MapDataManager(context);
		return instance;
	}

	public void addListener(MapViewListener listener) {
		listeners.add(listener);
	}

	public void removeListener(MapViewListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Whether a map was delivered that is not in the map database yet
	 */
	public boolean shouldSyncMaps() {
		File[] folders = new File(AppUtils.getMapPath(context)).listFiles();
		if (folders != null) {
			SQLiteDatabase db = new MapDatabaseHelper(context).getReadableDatabase();
			try {
				for (File folder : folders) {
					if (new File(folder, "map.json").exists()
							&& DatabaseUtils.queryNumEntries(db, "Maps", "_id=?", new String[] { folder.getName() }) == 0)
						return true;
				}
			} finally {
				db.close();
			}
		}
		return false;
	}

	/**
	 * Whether the map was delivered
	 */
	public boolean isMapAvailable(Context context, int mapId) {
		return getMapFile(context, mapId, "map.json").exists();
	}

	public InputStream openTile(Context context, int mapId, int row, int column, int zoomLevel) throws IOException {
		return new FileInputStream(getMapFile(context, mapId, String.format(Locale.US, "%d/%d_%d.png", zoomLevel, row, column)));
	}

	public InputStream getMapImageStream(Context context, int mapId) throws IOException {
		return new FileInputStream(getMapFile(context, mapId, "image.png"));
	}

	/**
	 * Load a delivered map into the map database, in place of its earlier rows
	 *
	 * @return whether it was loaded
	 */
	public boolean loadMap(Context context, int mapId) {
		String json;
		try {
			json = AppUtils.fromInputStream(new FileInputStream(getMapFile(context, mapId, "map.json")));
		} catch (IOException e) {
			return false;
		}
		String[] id = { Integer.toString(mapId) };
		SQLiteDatabase db = new MapDatabaseHelper(context).getWritableDatabase();
		db.beginTransaction();
		try {
			JSONObject map = new JSONObject(json == null ? "" : json);
			JSONArray annotations = map.optJSONArray("annotations");
			map.remove("annotations");
			db.delete("Annotations", "map_id=?", id);
			db.delete("Maps", "_id=?", id);
			ContentValues values = toValues(map);
			values.put("_id", mapId);
			db.insertOrThrow("Maps", null, values);
			for (int i = 0; annotations != null && i < annotations.length(); i++) {
				values = toValues(annotations.getJSONObject(i));
				values.put("map_id", mapId);
				db.insertOrThrow("Annotations", null, values);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (JSONException e) {
			return false;
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Load every delivered map, then tell the listeners
	 */
	public void syncMaps(Context context) {
		File[] folders = new File(AppUtils.getMapPath(context)).listFiles();
		if (folders != null) {
			for (File folder : folders) {
				if (folder.getName().matches("\\d+"))
					loadMap(context, Integer.parseInt(folder.getName()));
			}
		}
		notifyListeners();
	}

	private void notifyListeners() {
		for (MapViewListener listener : listeners) {
			listener.onMapDataChanged();
		}
	}

	private static File getMapFile(Context context, int mapId, String name) {
		return new File(AppUtils.getMapPath(context), mapId + File.separator + name);
	}

	private static ContentValues toValues(JSONObject object) throws JSONException {
		ContentValues values = new ContentValues();
		for (Iterator<String> keys = object.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!object.isNull(key))
				values.put(key, object.get(key).toString());
		}
		return values;
	}

	/**
	 * After an update the delivered maps may have changed: they are loaded again when next shown.
	 */
	@Override
	public void initialize(Context context) {
		SQLiteDatabase db = new MapDatabaseHelper(context).getWritableDatabase();
		db.delete("Annotations", null, null);
		db.delete("Maps", null, null);
		db.close();
		notifyListeners();
	}
}
