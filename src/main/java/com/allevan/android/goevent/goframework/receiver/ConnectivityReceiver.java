package com.allevan.android.goevent.goframework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.goframework.manager.FavoriteSyncManager;
import com.allevan.android.goevent.goframework.manager.FeatureFlags;
import com.allevan.android.goevent.goframework.manager.SyncManager;
import com.allevan.android.goevent.modules.base.audio.AppUtils;

/**
 * Starts a sync only when AppUtils.isNetworkAvailable(context) returns true. Pending favorites
 * are pushed only when feature_fav_sync is enabled and there is something to send.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (AppUtils.isNetworkAvailable(context)) {
			SyncManager.getInstance(context).sync();

			if (FeatureFlags.getInstance(context).isEnabled("feature_fav_sync") && FavoriteSyncManager.getInstance(context).hasPendingSync()) {
				FavoriteSyncManager.getInstance(context).sync(true);
			}
		}
	}

}
