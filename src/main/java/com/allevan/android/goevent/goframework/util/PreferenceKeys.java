package com.allevan.android.goevent.goframework.util;

import com.allevan.android.goevent.goframework.manager.NoteType;

/**
 * The keys of the "goevent" preferences, and the names of the other preference files.
 */
public final class PreferenceKeys {

	private PreferenceKeys() {
	}

	public static String getApplicationVersionKey() {
		return "application_version";
	}

	public static String getPubsKey() {
		return "pubs";
	}

	public static String getMapVersionKey() {
		return "map_version";
	}

	public static String getMapServerKey() {
		return "map_server";
	}

	public static String getNotificationKey() {
		return "notification";
	}

	public static String getSoundKey() {
		return "notification_sound";
	}

	public static String getAlertTimeBeforeKey() {
		return "alert_time_before";
	}

	/** whether the music recommender has results to show */
	public static String getMusicRecommenderHasResultsKey() {
		return "music_recommender_has_results";
	}

	public static String getResultsReadyKey() {
		return getMusicRecommenderHasResultsKey();
	}

	public static String getIntroSeenKey() {
		return "music_recommender_intro_seen";
	}

	public static String getTutorialDisplayedKey(NoteType noteType) {
		return "tutorial_displayed_" + noteType.name();
	}

	/** the name of the GCM preference file */
	public static String getGcmKey() {
		return "goevent_gcm";
	}

	/** the name of the Deezer preference file */
	public static String getDeezerKey() {
		return "goevent_deezer";
	}

	/**
	 * The name of an object type: 0 event, 2 artist, 4 venue
	 */
	public static String getTypeName(int objectType) {
		switch (objectType) {
			case 0: return "event";
			case 2: return "artist";
			case 4: return "venue";
			default: return "object";
		}
	}
}
