package com.cylevik.israeltrain.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.cylevik.israeltrain.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is intended to help with issuing debug notifications. As opposed
 * to the {@link Logger} class, this issues notifications that are visible on
 * the device itself.
 *
 */

public final class NotificationHelper
{
	private static final String TAG = "NotificationHelper";
	
	private static final String NOTIFICATION_DEFAULT_TITLE = "Israel Train";
	
	/**
	 * Each notification gets its own id, so later ones do not replace earlier ones. Atomic, so
	 * concurrent callers get distinct ids.
	 */
	private static AtomicInteger sAtomicCounter = new AtomicInteger(0);
	
	/**
	 * While false, notify does nothing at all.
	 */
	private static boolean sIsDebug = false;

	/**
	 * Static helper class, not to be instantiated.
	 */
	private NotificationHelper() {
		// Throws even if the constructor is reached through reflection.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Tries to notify the user with a debug style notification, using the {@link Context} given.
	 * @param context- the {@link Context} with which to reference the system from.
	 * @param message- the message to display.
	 */
	public static void notify(@NonNull Context context, String message) {
		// Despite the @NonNull annotation, a null context is still checked for below.
		if (sIsDebug) {

			// Sanitize.
			if (context != null && message != null) {

				try {

					NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext())
							.setContentTitle(NotificationHelper.NOTIFICATION_DEFAULT_TITLE)
							.setContentText(message)
							.setSmallIcon(R.drawable.icon)
							.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					manager.notify(sAtomicCounter.getAndIncrement(), builder.build());
				} catch(Exception exception) {
					// Failures are only passed to Logger, which itself writes nothing unless its
					// flag is set.
					Logger.w(TAG + "#issueNotification() - exception occurred");
				}
			} else {
				Logger.i(TAG + "#issueNotification() - skipped due to incorrect argument");
			}
		}
	}
}
