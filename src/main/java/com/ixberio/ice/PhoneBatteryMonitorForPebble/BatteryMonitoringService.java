/*
 * Watches battery broadcasts and sends a Pebble warning when the level is 25 or lower, on a
 * multiple of 5, and not charging. onCreate registers the receiver, onDestroy removes it, and
 * lastAlertLevel stops one level from alerting twice in a row.
 */
package com.ixberio.ice.PhoneBatteryMonitorForPebble;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

public class BatteryMonitoringService extends Service {
	private PebbleHelper pebbleHelper;
	private int lastAlertLevel = -1;

	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1, which fails the multiple-of-5 test because -1 % 5 is -1
			// in Java.
			int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
			boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING);
			// check if the current charging level is at or below 25, a multiple of 5 and not yet alerted
			if (currentLevel <= 25 && currentLevel % 5 == 0 && !isCharging && currentLevel != lastAlertLevel) {	
				if (pebbleHelper.isPebbleConnected()) {
					Intent notificationIntent = pebbleHelper.getPebbleNotificationIntent(getString(R.string.msgWarningLabel), getString(R.string.msgWarningText1)+ currentLevel + getString(R.string.msgWarningText2));
					sendBroadcast(notificationIntent);
					// Set only after a send, so a level reached while disconnected alerts on its
					// next broadcast; only the last level is kept, so 20, 15, 20 alerts thrice.
					lastAlertLevel = currentLevel;
				}
			}
		}
	};


	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null refuses binding, so the service runs only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		pebbleHelper = new PebbleHelper(this);
		// register the batteryInfoReceiver
		registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(batteryInfoReceiver);
	}

}
