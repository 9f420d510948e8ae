package com.allevan.android.goevent.goframework.gcm;

import android.content.Context;

/**
 * The actions of {@link GOGCMRegistrationService}, scoped by the application's package.
 */
public final class GCMActions {

	private GCMActions() {
	}

	public static String getRegisterAction(Context context) {
		return context.getPackageName() + ".gcm.action.REGISTER";
	}

	public static String getUnregisterAction(Context context) {
		return context.getPackageName() + ".gcm.action.UNREGISTER";
	}
}
