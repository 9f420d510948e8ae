/*
 * Stand-in for the GCM push service's client (GCMRegistrar). No push service can be reached
 * here: register() makes a registration id and hands it to the app the way the service does,
 * as a com.google.android.c2dm.intent.REGISTRATION broadcast with extra "registration_id".
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Throws when the device has no package manager to deliver the service's intents. */
    public static void checkDevice(Context context) {
        if (context.getPackageManager() == null) {
            throw new UnsupportedOperationException("Device does not have package manager");
        }
    }

    /** Throws when the manifest lacks the C2D_MESSAGE permission or a registration receiver. */
    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String permission = packageName + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        registration.setPackage(packageName);
        if (packageManager.queryBroadcastReceivers(registration, 0).isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive " + registration.getAction());
        }
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", registrationId);
        context.sendBroadcast(intent);
    }

    public static void unregister(Context context) {
        getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("unregistered", context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
