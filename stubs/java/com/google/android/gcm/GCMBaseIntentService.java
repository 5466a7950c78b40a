/*
 * Stand-in for Google's GCM client library (its jar is served by no registry): the base of the
 * app's GCMIntentService. It hands each intent that GCMBroadcastReceiver starts it with to the
 * callback that the intent's action names.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/**
	 * senderIds is ignored, unlike the library, which keeps them for getSenderIds.
	 */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			if (registrationId != null) {
				onRegistered(this, registrationId);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else {
				onError(this, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		}
	}
}
