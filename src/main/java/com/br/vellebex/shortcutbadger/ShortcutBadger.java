/*
 * Static helper that sends a badge broadcast carrying a count, the package name and, when there is
 * one, the launcher activity's class.
 */
package com.br.vellebex.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the unread count on the app's launcher icon through the launchers' badge broadcast.
 */
public final class ShortcutBadger {

	public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	private ShortcutBadger() {
	}

	/**
	 * A count of 0 clears the badge, and removeCount relies on that.
	 */
	public static void applyCount(Context context, int count) {
		Intent badge = new Intent(ACTION_BADGE_COUNT_UPDATE);
		badge.putExtra("badge_count", count);
		badge.putExtra("badge_count_package_name", context.getPackageName());
		// This is null when the package has no launcher activity; the class-name extra is then
		// left out.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName component = launcher == null ? null : launcher.getComponent();
		if (component != null) {
			badge.putExtra("badge_count_class_name", component.getClassName());
		}
		context.sendBroadcast(badge);
	}

	public static void removeCount(Context context) {
		applyCount(context, 0);
	}
}
