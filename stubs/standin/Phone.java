/*
 * Stand-in for the phone, the Android host, played by Robolectric. It launches the app as the
 * launcher does, runs and stops the services that the app starts and stops, reads the user's
 * actions from standard input, one to a line, and prints after each what the screen, the status
 * bar and the watch show. Started by stubs/phone.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private ActivityController<? extends Activity> screen;

	@Test
	public void run() throws Exception {
		PebbleApp.install(app);
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		show("launch");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] word = line.trim().split("\\s+");
			try {
				switch (word[0]) {
				case "tap" -> screen.get().findViewById(
						app.getResources().getIdentifier(word[1], "id", app.getPackageName())).performClick();
				case "battery" -> battery(word);
				case "watch" -> PebbleApp.connect(app, word[1].equals("on"));
				case "notification" -> {
					notifications().get(0).contentIntent.send();
					open(shadowOf(app).getNextStartedActivity());
				}
				case "screen" -> save(word[1]);
				default -> {
					System.out.println("unknown action: " + line);
					continue;
				}
				}
			} catch (Exception e) {
				System.out.println("cannot " + line + ": " + e);
			}
			show(line);
		}
	}

	private void open(Intent intent) throws Exception {
		if (screen != null) {
			// Destroys the old screen before building the new one; Android instead creates the new
			// activity first and keeps the old one in the back stack.
			screen.pause().stop().destroy();
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		screen = Robolectric.buildActivity(type, intent).setup();
	}

	private void battery(String[] word) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
		for (int i = 1; i < word.length; i++) {
			if (word[i].equals("charging")) {
				battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
			} else {
				battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(word[i]));
			}
		}
		// Carries only a status, discharging unless "charging" is given, and an optional level;
		// Android's own battery broadcast also carries scale, health, plug type and more.
		app.sendStickyBroadcast(battery);
	}

	/** Delivers what is queued, and runs the services as Android does. */
	private void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null;) {
			var running = services.remove(stop.getComponent().getClassName());
			if (running != null) {
				running.destroy();
			}
		}
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
			String name = start.getComponent().getClassName();
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create());
			}
			// Passes flags 0 and start ID 0 on every start; Android gives each start a new
			// positive start ID.
			services.get(name).startCommand(0, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void show(String action) throws Exception {
		settle();
		System.out.println("--- after " + action + ", screen " + screen.get().getLocalClassName() + ":");
		print(screen.get().findViewById(android.R.id.content));
		for (Notification notification : notifications()) {
			System.out.println("status bar: " + notification.extras.getString(Notification.EXTRA_TITLE) + " | "
					+ notification.extras.getString(Notification.EXTRA_TEXT));
		}
	}

	private void print(View view) {
		if (view instanceof TextView text) {
			System.out.printf("  %s %s: \"%s\" colour #%06X%n", text.getClass().getSimpleName(),
					app.getResources().getResourceEntryName(text.getId()), text.getText(),
					text.getCurrentTextColor() & 0xFFFFFF);
		} else if (view instanceof ViewGroup group) {
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}

	private void save(String file) throws Exception {
		View root = screen.get().getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
