/*
 * Shows a reminder notification for a scheduled show when a broadcast arrives. The broadcast's
 * data URI ends in a ShowsExtended row id. onReceive reads that row's title, object id and type,
 * photo suffix, and start date and time. It builds a detail screen intent, wraps it inside a main
 * activity intent, and posts a notification whose text counts down to the start in minutes, hours
 * or days. Nothing is shown when the URI is missing, when the row lacks a title, start time or
 * detail intent, or when the start has already passed.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.db.QueryHelper;
import com.allevan.android.goevent.gcframework.util.DateTimeUtils;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.database.DatabaseHelper;
import com.allevan.android.goevent.goframework.manager.AppInitializer;
import com.allevan.android.goevent.goframework.manager.ImageLoader;
import com.allevan.android.goevent.goframework.manager.ImageType;
import com.allevan.android.goevent.goframework.manager.PhotoSize;
import com.allevan.android.goevent.goframework.manager.StringResources;
import com.allevan.android.goevent.goframework.util.PreferenceKeys;
import com.allevan.android.goevent.modules.base.audio.AppUtils;
import com.allevan.android.goevent.root.mobile.GOMainMobileActivity;
import com.allevan.android.livewire.R;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class AlertReceiver extends BroadcastReceiver {

	/**
	 * Alternating off and on durations in milliseconds: no initial delay, then four 600 ms
	 * vibrations separated by 400 ms pauses.
	 */
	private static final long[] vibratePattern = {
			0L, 600L, 400L, 600L, 400L, 600L, 400L, 600L
	};
	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.allevan.android.livewire.schedule", "performances/*", 2048);
		uriMatcher.addURI("com.allevan.android.livewire.schedule", "shows/*", 2304);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Obtains the shared initializer instance before the database and string resources below
		// are used.
		AppInitializer.getInstance(context);

		/*
		Getting the ID of the show present in the Intent URI.
		 */
		final Uri uri = intent.getData();

		if (uri != null) {
			// parseId reads the last path segment as a number; a non-numeric last segment throws
			// NumberFormatException.
			final int id = (int) ContentUris.parseId(uri);

			/*
			Base query used for the notification checking.
			 */
			final String queryFormat = "SELECT ShowsExtended.object_type          AS ObjectType, " +
					"ShowsExtended.object_id            AS Id, " +
					"ShowsExtended.object_title                AS Title, " +
					"ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
					"ShowsExtended.date_start           AS DateStart, " +
					"ShowsExtended.time_start           AS TimeStart " +
					"FROM ShowsExtended " +
					"WHERE ShowsExtended._id = %1$d";

			// Locale.US keeps the id in ASCII digits whatever the device locale.
			final String query = String.format(Locale.US, queryFormat, id);

			String objectTitle = null;
			int objectId = 0;
			int objectType = 0;
			String photoSuffix = null;
			Intent detailIntent = null;
			Date performanceStart = null;

			/*
			Extracting the data from the database.
			 */
			final Cursor cursor = QueryHelper.rawQuery(DatabaseHelper.getInstance(context).getDatabase(), query);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					objectTitle = AppUtils.getString(cursor, "Title");
					objectId = AppUtils.getInt(cursor, "Id");
					objectType = AppUtils.getInt(cursor, "ObjectType");
					photoSuffix = AppUtils.getString(cursor, "PhotoSuffix");
					// Date and time come from separate columns and are merged into one instant
					// only when both are present.
					final Date performanceDate = AppUtils.getDate(cursor, "DateStart");
					final Date performanceTime = AppUtils.getTime(cursor, "TimeStart");

					if ((performanceDate != null) && (performanceTime != null)) {
						performanceStart = DateTimeUtils.combine(performanceDate, performanceTime);
					}

					/*
					Creating the Intent that is used when the user touches the notification.
					 */
					detailIntent = DetailIntentFactory.createDetailIntent(context, objectType, objectId);
				}
				cursor.close();
			}

			/*
			Checking that we have the 3 required fields from the database to move forward with the
			notification.
			 */
			if (((detailIntent != null) && !TextUtils.isEmpty(objectTitle)) && (performanceStart != null)) {

				/*
				Adding the Analytics data to the Intent.
				 */
				detailIntent.putExtra("com.allevan.android.goevent.extra.CATEGORY", "feature_favreminder");
				detailIntent.putExtra("com.allevan.android.goevent.extra.ACTION", "notif_clic");
				// The label is built from the type name of objectType followed by the id, for
				// example /schedule/detail/<type name>/42.
				detailIntent.putExtra("com.allevan.android.goevent.extra.LABEL",
						String.format(Locale.US, "/schedule/detail/%s/%s", PreferenceKeys.getTypeName(objectType), objectId));

				final Intent mainActivityIntent = new Intent(context, GOMainMobileActivity.class);
				// An activity started from a receiver context needs NEW_TASK; CLEAR_TOP removes
				// activities above an existing main activity instead of stacking a new one. The
				// detail intent travels as an extra for the main activity to open.
				mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainActivityIntent.putExtra("com.allevan.android.goevent.extra.INTENT", detailIntent);

				/*
				Checking if we're still at an acceptable time for the notification to occur. Otherwise
				we just skip it.
				 */
				final long now = System.currentTimeMillis();
				final long timeLeft = performanceStart.getTime() - now;
				if (timeLeft > 0) {
					// Below one hour the count is in minutes, rounded up, so 90 seconds gives
					// ceil(1.5) = 2. From one hour to under a day it is in hours, so 90 minutes
					// gives 2. From a day on it is in days, so 25 hours gives 2. Each range has
					// its own quantity string id.
					int textId = 20011;
					int softTimeLeft = (int) Math.ceil(timeLeft / (1000.0 * 60));
					if ((timeLeft >= 60 * 60 * 1000) && (timeLeft < 24 * 60 * 60 * 1000)) {
						textId = 20010;
						softTimeLeft = (int) Math.ceil(timeLeft / (1000 * 60 * 60.0));
					} else if (timeLeft >= 24 * 60 * 60 * 1000) {
						textId = 20024;
						softTimeLeft = (int) Math.ceil(timeLeft / (24 * 1000 * 60 * 60.0));
					}

					// softTimeLeft is passed twice: once to pick the plural form and once as a
					// format argument after the title.
					final String tickerText = StringResources.getInstance(context).getQuantityString(textId, softTimeLeft, objectTitle, softTimeLeft);

					/*
					Displaying the notification with the sound and vibration and using the preferences
					to find out what the user has configured for the sound.
					 */
					final int currentId = UUID.randomUUID().hashCode();

					final SharedPreferences sharedPreferences = context.getSharedPreferences("goevent", Activity.MODE_PRIVATE);
					// Sound defaults to on when the preference has never been set.
					final boolean areNotifSoundEnabled = sharedPreferences.getBoolean(PreferenceKeys.getSoundKey(), true);

					final Notification notification =
							new NotificationCompat.Builder(context)
									.setSmallIcon(R.drawable.ic_stat_bar)
									.setWhen(System.currentTimeMillis())
									.setAutoCancel(true)
									.setVibrate(vibratePattern)
									.setSound(areNotifSoundEnabled ? Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.reminder) : null)
									.setContentTitle(context.getString(R.string.app_name))
									.setContentText(tickerText)
									.setTicker(tickerText)
									.setLargeIcon(ImageLoader.getInstance(context).getBitmap(ImageType.THUMBNAIL, objectType == 0 ? 0 : 2, objectId, photoSuffix, PhotoSize.PHOTO_1, "default_th"))
									.setContentIntent(PendingIntent.getActivity(context, currentId, mainActivityIntent, 0))
									.build();

					((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(currentId, notification);
				}
			}
		}
	}

}
