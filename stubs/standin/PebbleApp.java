/*
 * Stand-in for the Pebble phone app and its watch, a device with its companion app that is not
 * rebuilt here. It answers PebbleKit's query for the watch's state, broadcasts the watch
 * connecting or disconnecting, and prints each alert that the watch would show.
 */
package standin;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;

public class PebbleApp extends ContentProvider {
	private static boolean connected;

	/** Registers the provider that PebbleKit queries and the receiver of the app's alerts. */
	public static void install(Context context) {
		Robolectric.setupContentProvider(PebbleApp.class, "com.getpebble.android.provider");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				try {
					JSONArray alerts = new JSONArray(intent.getStringExtra("notificationData"));
					for (int i = 0; i < alerts.length(); i++) {
						System.out.println("watch alert (" + intent.getStringExtra("messageType") + " from "
								+ intent.getStringExtra("sender") + "): " + alerts.getJSONObject(i).getString("title")
								+ " | " + alerts.getJSONObject(i).getString("body"));
					}
				} catch (JSONException e) {
					System.out.println("watch: unreadable alert, " + e.getMessage());
				}
			}
		}, new IntentFilter("com.getpebble.action.SEND_NOTIFICATION"));
	}

	/** The watch connects or disconnects, and the Pebble app says so. */
	public static void connect(Context context, boolean on) {
		connected = on;
		context.sendBroadcast(new Intent("com.getpebble.action.PEBBLE_" + (on ? "CONNECTED" : "DISCONNECTED")));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor state = new MatrixCursor(new String[] {"connected"});
		state.addRow(new Object[] {connected ? 1 : 0});
		return state;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
