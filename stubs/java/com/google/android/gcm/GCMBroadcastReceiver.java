/*
 * Stand-in for Google's GCM client library: the receiver that the manifest declares for GCM's
 * REGISTRATION and RECEIVE broadcasts. It starts the app's GCMIntentService with the broadcast.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Takes no wake lock, unlike the library.
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
