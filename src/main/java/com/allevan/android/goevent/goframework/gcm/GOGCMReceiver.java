package com.allevan.android.goevent.goframework.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Receives what the push service sends: a new registration id is handed to
 * {@link GOGCMRegistrationService}, which records it on the server.
 */
public class GOGCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			if (!TextUtils.isEmpty(registrationId)) {
				Intent service = new Intent(context, GOGCMRegistrationService.class);
				service.setAction(GCMActions.getRegisterAction(context));
				service.putExtra(GOGCMRegistrationService.EXTRA_REGISTRATION_ID, registrationId);
				context.startService(service);
			}
		}
	}
}
