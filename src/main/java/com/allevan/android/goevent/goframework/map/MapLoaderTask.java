package com.allevan.android.goevent.goframework.map;

import android.content.Context;
import android.os.AsyncTask;

import com.allevan.android.goevent.goframework.manager.MapDataManager;

/**
 * Loads one map's delivered data into the map database, then tells its source on the UI thread;
 * after cancelLoad the source is told nothing.
 */
public final class MapLoaderTask extends AsyncTask<Void, Void, Boolean> {

	private final Context context;
	private MapDataSource source;
	private final int mapId;

	public MapLoaderTask(Context context, MapDataSource source, int mapId) {
		this.context = context.getApplicationContext();
		this.source = source;
		this.mapId = mapId;
	}

	public void cancelLoad() {
		source = null;
		cancel(false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return MapDataManager.getInstance(context).loadMap(context, mapId);
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		if (source != null) {
			if (loaded) {
				source.onMapLoaded();
			} else {
				source.onMapLoadFailed();
			}
		}
	}
}
