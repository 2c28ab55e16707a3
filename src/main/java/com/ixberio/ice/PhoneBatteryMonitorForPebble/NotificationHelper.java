package com.ixberio.ice.PhoneBatteryMonitorForPebble;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class NotificationHelper {
	private Context context;
	private NotificationManager notificationManager;
	private int notificationId;

	/*
	 * Basic helper library for Android Notification Bar
	 */

	public NotificationHelper(Context appContext){
		context = appContext;
		// The resource must hold an integer string or parsing throws. Create and destroy share
		// this id, so a second create replaces the icon.
		notificationId = Integer.parseInt(context.getString(R.string.notificationId));
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Suppresses the warning for the deprecated Builder(Context) constructor.
	 */
	@SuppressWarnings("deprecation")
	public void createNotificationBar() {
		// to display the runtime icon
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(android.R.drawable.ic_lock_idle_low_battery)
		.setContentTitle(context.getString(R.string.notificationTitle))
		.setOngoing(true)
		.setContentText(context.getString(R.string.startNotificationText));
		// Creates an Intent for the MonitoringAppUI;
		Intent resultIntent = new Intent(context, MonitoringAppUI.class);
		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		/*
		 *  This code basically does is
		 *  1. Create an intent 
		 *  2. Creates a back stack for this intent automatically
		 *  3. notifies the system to add this intent to the appropriate 
		 *  		activity stack when the user presses on this notification
		 */
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack
		stackBuilder.addParentStack(MonitoringAppUI.class);
		// Adds the Intent to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Gets a PendingIntent containing the entire back stack
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(
						0,
						PendingIntent.FLAG_UPDATE_CURRENT
						);
		// Tapping opens MonitoringAppUI with its parent back stack. FLAG_UPDATE_CURRENT with
		// request code 0 reuses one PendingIntent.
		mBuilder.setContentIntent(resultPendingIntent);
		// Ongoing, so the user cannot swipe it away; destroyNotificationBar removes it.
		notificationManager.notify(notificationId, mBuilder.build());
	}

	public void destroyNotificationBar() {
		notificationManager.cancel(notificationId);
	}

}
