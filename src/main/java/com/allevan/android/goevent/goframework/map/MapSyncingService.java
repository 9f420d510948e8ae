package com.allevan.android.goevent.goframework.map;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.manager.MapDataManager;
import com.allevan.android.livewire.R;

/**
 * Job 514 (extra JOB_TYPE): loads every delivered map into the map database, removes the "fetching
 * maps" notification and tells the map screens.
 */
public class MapSyncingService extends IntentService {

	public MapSyncingService() {
		super(MapSyncingService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && intent.getIntExtra("com.allevan.android.goevent.extra.JOB_TYPE", 0) == 514) {
			MapDataManager.getInstance(this).syncMaps(this);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.id.notification_show_map_fetching);
		}
	}
}
