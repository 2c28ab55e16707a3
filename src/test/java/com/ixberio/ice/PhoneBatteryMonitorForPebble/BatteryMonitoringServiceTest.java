/*
 * Drives the battery service through Robolectric: each test sends battery-changed broadcasts, runs
 * the main looper, and checks which notification intents went out to the watch. Setup installs the
 * watch-side provider and receiver, marks the watch connected and creates the service, so the
 * service is listening before any broadcast is sent.
 */
package com.ixberio.ice.PhoneBatteryMonitorForPebble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PebbleApp;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitoringServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void createServiceWithWatchConnected() {
		PebbleApp.install(app);
		PebbleApp.connect(app, true);
		Robolectric.buildService(BatteryMonitoringService.class).create();
	}

	/**
	 * Clears earlier broadcasts first, so the returned list holds only alerts caused by this one
	 * battery event; a null level leaves EXTRA_LEVEL out of the intent entirely.
	 */
	private List<Intent> alertsAfterBattery(Integer level, int status) {
		shadowOf(app).clearBroadcastIntents();
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status);
		if (level != null) {
			battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		}
		app.sendBroadcast(battery);
		// Runs the work queued on the main looper, so the service's receiver handles the broadcast
		// before the sent intents are read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(sent -> "com.getpebble.action.SEND_NOTIFICATION".equals(sent.getAction()))
				.collect(Collectors.toList());
	}

	@Test
	public void lowBatterySendsOneAlertToTheWatch() throws Exception {
		List<Intent> alerts = alertsAfterBattery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals(1, alerts.size());
		assertEquals("PEBBLE_ALERT", alerts.get(0).getStringExtra("messageType"));
		assertEquals("BatteryMonitor", alerts.get(0).getStringExtra("sender"));
		JSONArray data = new JSONArray(alerts.get(0).getStringExtra("notificationData"));
		assertEquals(1, data.length());
		assertEquals(app.getString(R.string.msgWarningLabel), data.getJSONObject(0).getString("title"));
		assertEquals(app.getString(R.string.msgWarningText1) + 20 + app.getString(R.string.msgWarningText2),
				data.getJSONObject(0).getString("body"));
		// A second reading of 20 yields no alert, so one low level alerts once rather than on
		// every broadcast.
		assertEquals(0, alertsAfterBattery(20, BatteryManager.BATTERY_STATUS_DISCHARGING).size());
	}

	@Test
	public void noAlertAboveTwentyFiveOffStepWhileChargingWithoutLevelOrWatch() {
		int discharging = BatteryManager.BATTERY_STATUS_DISCHARGING;
		assertEquals(0, alertsAfterBattery(26, discharging).size());
		assertEquals(0, alertsAfterBattery(23, discharging).size());
		assertEquals(0, alertsAfterBattery(20, BatteryManager.BATTERY_STATUS_CHARGING).size());
		assertEquals(0, alertsAfterBattery(null, discharging).size());
		// Disconnecting first means the final reading of 20 exercises the connection check rather
		// than the level check.
		PebbleApp.connect(app, false);
		assertEquals(0, alertsAfterBattery(20, discharging).size());
	}
}
