/*
 * Handles each register intent on the IntentService worker thread. It posts the registration id
 * with the current project id as a form, and on a 2xx answer sets a per-project flag that
 * isRegisteredOnServer reads. Every I/O failure schedules the same intent again, so retries repeat
 * each minute until a post succeeds. Intents with any other action, or without an id, are dropped.
 */
package com.allevan.android.goevent.goframework.gcm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.allevan.android.goevent.goframework.manager.ProjectManager;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.goframework.util.ServerUrls;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Records the device's push registration id on the content server. A failed post is
 * retried a minute later through the AlarmManager, with the same action.
 */
public class GOGCMRegistrationService extends IntentService {

	public static final String EXTRA_REGISTRATION_ID = "com.allevan.android.goevent.extra.REGISTRATION_ID";

	private static final String TAG = GOGCMRegistrationService.class.getSimpleName();
	private static final long RETRY_DELAY = 60 * 1000L;

	public GOGCMRegistrationService() {
		super(TAG);
	}

	/**
	 * Whether the server has recorded this device's registration for the project
	 */
	public static boolean isRegisteredOnServer(Context context, int projectId) {
		// False until a post for that project has succeeded; since each project has its own key,
		// switching projects reads a separate flag.
		return getPreferences(context).getBoolean(getRegisteredKey(projectId), false);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
		if (!GCMActions.getRegisterAction(this).equals(intent.getAction()) || registrationId == null)
			return;

		// The project id is read when the intent is handled, so a retry records the project that
		// is current when it runs.
		int projectId = ProjectManager.getInstance(this).getProjectId();
		try {
			post(registrationId, projectId);
			getPreferences(this).edit().putBoolean(getRegisteredKey(projectId), true).commit();
		} catch (IOException e) {
			Log.e(TAG, "Registration on the server failed", e);
			// An equal intent, extras aside, maps to the same PendingIntent with request code 0
			// and flags 0, so setting the alarm replaces any earlier retry rather than adding one.
			// RTC does not wake the device.
			PendingIntent retry = PendingIntent.getService(this, 0, intent, 0);
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + RETRY_DELAY, retry);
		}
	}

	private void post(String registrationId, int projectId) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.GCM_REGISTER_URL).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Only the registration id is URL-encoded; the project id is a number and the platform
			// a fixed word.
			String body = "project_id=" + projectId + "&platform=android&registration_id=" + URLEncoder.encode(registrationId, "UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status outside 200–299 counts as a failure, for example 404 / 100 = 4, and takes
			// the same retry path as a network error.
			if (connection.getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + connection.getResponseCode());
		} finally {
			connection.disconnect();
		}
	}

	private static String getRegisteredKey(int projectId) {
		// For example, project 12 gives the key registered_on_server_12.
		return "registered_on_server_" + projectId;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PreferenceKeys.getGcmKey(), Context.MODE_PRIVATE);
	}
}
