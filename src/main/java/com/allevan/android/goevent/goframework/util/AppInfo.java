/*
 * Static helpers for app metadata: the installed version code and name read from the package
 * manager, fixed version and share strings, a market link for the app's own package, a cached fine
 * location permission check, and a short debug line built from the sync manager's database and
 * image versions.
 */
package com.allevan.android.goevent.goframework.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.SyncManager;

public final class AppInfo {

	/**
	 * Returns 0 if the package lookup throws.
	 */
	public static int getVersionCode(final Context context) {
		int appVersion = 0;
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (final Exception e) {}

		return appVersion;
	}

	/**
	 * Returns null if the lookup throws, so callers must handle a missing name.
	 */
	public static String getVersionName(final Context context) {
		String appVersionName = null;
		try {
			appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (final Exception e) {}

		return appVersionName;
	}

	public static String getAppVersion() {
		return "6.8.2";
	}

	public static String getDefaultUrl() {
		return getShareUrl(false);
	}

	/*
	Optionally appends a trailing space to the URL.
	 */
	public static String getShareUrl(final boolean finalSpace) {
		return "http://share.example/app/event-2015" + (finalSpace ? " " : "");
	}

	public static String getMarketUrl(final Context context) {
		// Uses the running package name, so the link opens this app's own store page.
		return "market://details?id=" + context.getPackageName();
	}

	/**
	 * The first call with a non-null context checks the permission and caches the result in
	 * permissionState. Later calls reuse that result, so a grant or revoke after the first check
	 * is not seen in this process. A null context gives false without touching the cache.
	 */
	public static boolean hasFineLocationPermission(final Context context) {
		boolean hasPermission = false;

		if (context != null) {
			if (permissionState == Integer.MIN_VALUE) {
				if (context.getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
					permissionState = PackageManager.PERMISSION_GRANTED;
				} else {
					permissionState = PackageManager.PERMISSION_DENIED;
				}
			}

			if (permissionState == PackageManager.PERMISSION_GRANTED) {
				hasPermission = true;
			}
		}

		return hasPermission;
	}

	/**
	 * Builds "S:<database version> - I:<image version>" followed by a <br /> break, for use inside
	 * HTML text such as the support email body.
	 */
	public static String getDebugInfo(final Context context) {
		final StringBuilder result = new StringBuilder();

		result.append("S:");
		result.append(SyncManager.getInstance(context).getDatabaseVersion());
		result.append(" - ");
		result.append("I:");
		result.append(SyncManager.getInstance(context).getImageVersion());

		if (!TextUtils.isEmpty("")) {
			result.append("<br />");
			result.append("P:");
			result.append(context.getSharedPreferences("goevent", Activity.MODE_PRIVATE).getString(PreferenceKeys.getPubsKey(), "-"));
		}

		result.append("<br />");

		return result.toString();
	}

	/**
	 * Integer.MIN_VALUE means not yet checked; after the first check it holds PERMISSION_GRANTED
	 * or PERMISSION_DENIED.
	 */
	private static int permissionState = Integer.MIN_VALUE;

}
