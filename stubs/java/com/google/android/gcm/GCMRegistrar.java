/*
 * Stand-in for Google's GCM client library and for Google's registration service behind it,
 * which can't be reached here: register answers as the service would, with a new registration
 * id in a REGISTRATION broadcast to the app.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		// The library also requires the Google Services Framework package, else throws.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** Throws IllegalStateException unless the manifest holds what GCM needs to reach the app. */
	public static void checkManifest(Context context) {
		String packageName = context.getPackageName();
		PackageManager packageManager = context.getPackageManager();
		String permission = packageName + ".permission.C2D_MESSAGE";
		try {
			packageManager.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			Intent intent = new Intent(action).setPackage(packageName).addCategory(packageName);
			if (packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver allowed to receive " + action);
			}
		}
	}

	/**
	 * senderIds is ignored, unlike the library, which sends them to the service.
	 */
	public static void register(Context context, String... senderIds) {
		String packageName = context.getPackageName();
		Intent registration = new Intent(ACTION_REGISTRATION).setPackage(packageName).addCategory(packageName);
		registration.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.sendBroadcast(registration);
	}
}
