package com.ixberio.ice.PhoneBatteryMonitorForPebble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the monitoring and watch state; its buttons start or stop the service and the status icon.
 */
public class MonitoringAppUI extends Activity {
	private TextView monStatus, pebbleStatus;
	private PebbleHelper pebbleHelper;
	private NotificationHelper notificationHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_ui);
		monStatus = findViewById(R.id.monStatus);
		pebbleStatus = findViewById(R.id.pebbleConnStatus);

		notificationHelper = new NotificationHelper(this); 
		pebbleHelper = new PebbleHelper(this);

		// Starting on each creation does not make a second service instance, so the battery
		// receiver stays single.
		startNotifications(null);
		showNotificationIcon(null);
		// check if pebble is connected
		if (pebbleHelper.isPebbleConnected()) {
			// Sets the label once up front; the listeners registered below only report later
			// changes.
			pebbleConnected();
		} else {
			pebbleDisconnected();
		}

		// register listeners for Pebble connect and disconnect actions
		pebbleHelper.registerConnStatusListeners(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pebbleHelper.unregisterConnStatusListeners();
	}

	// call back for Pebble connection status
	public void pebbleConnected() {
		pebbleStatus.setText(getString(R.string.pebbleConnected));
		pebbleStatus.setTextAppearance(this, R.style.greenText);
	}

	// call back for Pebble disconnection status
	public void pebbleDisconnected() {
		pebbleStatus.setText(getString(R.string.pebbleDisconnected));
		pebbleStatus.setTextAppearance(this, R.style.redText);
	}

	/* 
	 * Disable monitoring Service
	 */
	public void stopNotifications(View view) {
		// The View argument is unused, so these handlers also accept null when called from code.
		monStatus.setText(getString(R.string.statusStopped));
		monStatus.setTextAppearance(this, R.style.redText);
		// disable service
		stopService(new Intent(this,BatteryMonitoringService.class));

	}

	/*
	 *  Enable monitoring service
	 */
	public void startNotifications(View view) {
		monStatus.setText(getString(R.string.statusRunning));
		monStatus.setTextAppearance(this, R.style.greenText);
		// enable service
		startService(new Intent(this,BatteryMonitoringService.class));
	}

	/* Hide status bar notification icon 
	 */
	public void hideNotificationIcon(View view){
		notificationHelper.destroyNotificationBar();
	}

	/* Display a notification icon in the status bar
	 */
	public void showNotificationIcon(View view){
		notificationHelper.createNotificationBar();
	}
}
