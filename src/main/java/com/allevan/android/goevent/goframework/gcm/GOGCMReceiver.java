/*
 * Handles the two kinds of intent the push service delivers, telling them apart by action. A
 * registration with a non-empty id starts GOGCMRegistrationService with the register action. A
 * received message is packed into an args bundle, wrapped in an intent for the one-fragment
 * activity showing RichPushFragment, and that intent is nested inside one for the main activity,
 * which the notification's tap launches. Intents with any other action are ignored.
 */
package com.allevan.android.goevent.goframework.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.modules.richpush.RichPushFragment;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.allevan.android.livewire.R;

import java.util.UUID;

/**
 * Receives what the push service sends: a new registration id is handed to
 * {@link GOGCMRegistrationService}, which records it on the server; a message (data "id",
 * "type", "message") is posted as a notification whose tap opens it in {@link RichPushFragment}.
 */
public class GOGCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			String registrationId = intent.getStringExtra("registration_id");
			// A missing or empty id starts no service, so nothing is recorded on the server.
			if (!TextUtils.isEmpty(registrationId)) {
				Intent service = new Intent(context, GOGCMRegistrationService.class);
				service.setAction(GCMActions.getRegisterAction(context));
				service.putExtra(GOGCMRegistrationService.EXTRA_REGISTRATION_ID, registrationId);
				context.startService(service);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			String message = intent.getStringExtra("message");
			Bundle args = new Bundle();
			args.putString("com.allevan.android.goevent.extra.GCM_ID", intent.getStringExtra("id"));
			// The type arrives as text, and 0 is the fallback value handed to AppUtils.parseInt.
			args.putInt("com.allevan.android.goevent.extra.GCM_TYPE", AppUtils.parseInt(intent.getStringExtra("type"), 0));
			args.putString("com.allevan.android.goevent.extra.GCM_MESSAGE", message);

			Intent push = new Intent(context, GOOneFragmentActivity.class);
			push.putExtra(GCOneFragmentActivity.EXTRA_CLASS, RichPushFragment.class);
			push.putExtra(GCOneFragmentActivity.EXTRA_ARGS, args);
			Intent main = new Intent(context, GOMainMobileActivity.class);
			// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
			// reuses a main activity already in the task instead of stacking another on top of it.
			main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			main.putExtra(GOMainMobileActivity.EXTRA_INTENT, push);

			// A random id per message keeps notifications from replacing one another. It is also
			// the pending intent's request code, so each notification gets its own pending intent
			// with its own extras instead of reusing an earlier one.
			int id = UUID.randomUUID().hashCode();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id,
					new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.ic_stat_bar)
							.setAutoCancel(true)
							.setContentTitle(context.getString(R.string.app_name))
							.setContentText(message)
							.setTicker(message)
							.setContentIntent(PendingIntent.getActivity(context, id, main, 0))
							.build());
		}
	}
}
