package com.allevan.android.goevent.goframework.util;

/**
 * The content server's addresses. Its base URL is the setting (system property)
 * "goevent.server", by default this machine's content server on port 8089.
 */
public final class ServerUrls {

	public static final String ROOT_URL = System.getProperty("goevent.server", "http://localhost:8089/");

	/** plain text: the number of the latest data version */
	public static final String LATEST_VERSION_URL = ROOT_URL + "version.txt";

	/** a zip of schedule_N.sqlite files */
	public static final String SCHEDULE_ZIP_URL = ROOT_URL + "schedule.zip";

	/** the image zip of a data version */
	public static final String DATA_ZIP_URL_FORMAT = ROOT_URL + "data_%d.zip";

	/** where a device's push registration is posted */
	public static final String GCM_REGISTER_URL = ROOT_URL + "gcm/register";

	private ServerUrls() {
	}
}
