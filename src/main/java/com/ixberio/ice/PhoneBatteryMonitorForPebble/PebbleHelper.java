package com.ixberio.ice.PhoneBatteryMonitorForPebble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.getpebble.android.kit.PebbleKit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PebbleHelper {
	private Context context;
	private BroadcastReceiver connectedReceiver, disconnectedReceiver;


	public PebbleHelper(Context appContext){
		context = appContext;
	}

	/*
	 * Check if pebble is connected
	 */
	public  boolean isPebbleConnected() {
		return PebbleKit.isWatchConnected(context); 

	}

	/**
	 * Intent to send notification to Pebble.
	 * @param subject
	 * @param body
	 */
	public Intent getPebbleNotificationIntent(String subject, String body) {
		// Broadcast action handled by the Pebble app, which forwards the alert to the watch.
		final String notificationActionParam = "com.getpebble.action.SEND_NOTIFICATION";
		final String notificationTypeParam = "PEBBLE_ALERT";
		final String notificationSenderParam = "BatteryMonitor";

		Intent notificationIntent = new Intent(notificationActionParam);  
		// Anonymous HashMap subclass; it captures subject and body, which must be effectively
		// final.
		Map<String, String> notifHashMap = new HashMap<String, String>() {{
			put("title", subject);
			put("body", body);
		}};

		// JSON Params
		JSONObject notifAsJSON = new JSONObject(notifHashMap);
		JSONArray notifications = new JSONArray();
		notifications.put(notifAsJSON);
		// Yields a one-element array such as [{"title":subject,"body":body}]; key order inside the
		// object is not fixed.
		String jsonString = notifications.toString();

		// Build the intent to broadcast to the watch
		notificationIntent.putExtra("messageType", notificationTypeParam);
		notificationIntent.putExtra("sender", notificationSenderParam);
		notificationIntent.putExtra("notificationData", jsonString);
		return notificationIntent;
	}
	
	/*
	 * Register the connection actions for Pebble
	 * Must be called only once. The actions should be bound to an activity
	 * Here it would be a UI.
	 */
	public void registerConnStatusListeners(final MonitoringAppUI ui) {

		// register action for pebble connected
		PebbleKit.registerPebbleConnectedReceiver(ui.getApplicationContext(), connectedReceiver = new BroadcastReceiver() {

			// Both receivers are registered on the application context and call back into ui.
			// unregisterConnStatusListeners removes only the last pair, hence the call-once rule.
			@Override
			public void onReceive(Context context, Intent intent) {
				ui.pebbleConnected();
			}

		});
		// register action for pebble disconnected
		PebbleKit.registerPebbleDisconnectedReceiver(ui.getApplicationContext(), disconnectedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				ui.pebbleDisconnected();
			}

		});

		
	}

	public void unregisterConnStatusListeners() {
		context.getApplicationContext().unregisterReceiver(connectedReceiver);
		context.getApplicationContext().unregisterReceiver(disconnectedReceiver);
	}

}
