/*
 * Stand-in for the Android support library's NotificationCompat (no registry serves a version with
 * Builder.build): its Builder hands each call on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Passes every call straight to the platform Notification.Builder, so unlike the support library
 * it cannot run on releases older than that class.
 */
public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder builder;

		public Builder(Context context) {
			builder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		public Builder setWhen(long when) {
			builder.setWhen(when);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			builder.setTicker(tickerText);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		public Builder setContent(RemoteViews views) {
			builder.setContent(views);
			return this;
		}

		public Builder setSound(Uri sound) {
			builder.setSound(sound);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		public Notification build() {
			return builder.build();
		}
	}
}
