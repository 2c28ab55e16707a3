/*
 * Checks the main screen through Robolectric: it launches the activity from the package's launcher
 * intent, clicks its buttons, and reads back label text and colour, started and stopped service
 * intents, and posted notifications from Robolectric's shadows. Watch connection changes arrive as
 * broadcasts from the PebbleApp helper, and the main looper is idled so the screen's receivers
 * handle them before labels are checked.
 */
package com.ixberio.ice.PhoneBatteryMonitorForPebble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PebbleApp;

@RunWith(RobolectricTestRunner.class)
public class MonitoringAppUITest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Compares the label with a string resource, and its current colour with the textColor that
	 * the given style defines, read as a styled attribute with 0 as the fallback.
	 */
	private static void assertLabel(MonitoringAppUI ui, int view, int text, int style) {
		TextView label = ui.findViewById(view);
		assertEquals(ui.getString(text), label.getText().toString());
		assertEquals(ui.obtainStyledAttributes(style, new int[] {android.R.attr.textColor}).getColor(0, 0),
				label.getCurrentTextColor());
	}

	/**
	 * Matches only the class name of the intent's component, not its package.
	 */
	private static void assertNames(Class<?> component, Intent intent) {
		assertEquals(component.getName(), intent.getComponent().getClassName());
	}

	/**
	 * Fails early if the manifest's launcher intent does not target MonitoringAppUI, then runs the
	 * activity through setup with that same intent.
	 */
	private MonitoringAppUI launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNames(MonitoringAppUI.class, launcher);
		return Robolectric.buildActivity(MonitoringAppUI.class, launcher).setup().get();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void launchShowsRunningStartsServiceAndPostsNotification() {
		MonitoringAppUI ui = launch();
		assertLabel(ui, R.id.monStatus, R.string.statusRunning, R.style.greenText);
		assertLabel(ui, R.id.pebbleConnStatus, R.string.pebbleDisconnected, R.style.redText);
		assertNames(BatteryMonitoringService.class, shadowOf(app).getNextStartedService());
		assertEquals(1, notifications().size());
		assertEquals(ui.getString(R.string.notificationTitle),
				notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void disableAndEnableButtonsStopAndStartTheService() {
		MonitoringAppUI ui = launch();
		// Drops the start recorded at launch, so the later getNextStartedService call returns the
		// one caused by the enable button.
		shadowOf(app).clearStartedServices();
		ui.findViewById(R.id.disableMonBtn).performClick();
		assertLabel(ui, R.id.monStatus, R.string.statusStopped, R.style.redText);
		assertNames(BatteryMonitoringService.class, shadowOf(app).getNextStoppedService());
		ui.findViewById(R.id.enableMonBtn).performClick();
		assertLabel(ui, R.id.monStatus, R.string.statusRunning, R.style.greenText);
		assertNames(BatteryMonitoringService.class, shadowOf(app).getNextStartedService());
	}

	@Test
	public void hideAndShowIconButtonsRemoveAndRepostOneNotification() {
		MonitoringAppUI ui = launch();
		ui.findViewById(R.id.hideIcon).performClick();
		// The manager's full list is counted, so hiding must cancel the notification, and showing
		// must post exactly one again rather than add a second.
		assertEquals(0, notifications().size());
		ui.findViewById(R.id.showButton).performClick();
		assertEquals(1, notifications().size());
	}

	@Test
	public void tappingTheNotificationOpensTheScreen() throws Exception {
		launch();
		// Fires the notification's PendingIntent, which Robolectric records as a started activity
		// that getNextStartedActivity then returns.
		notifications().get(0).contentIntent.send();
		assertNames(MonitoringAppUI.class, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void watchConnectingAndDisconnectingUpdatesTheLabel() {
		MonitoringAppUI ui = launch();
		PebbleApp.connect(app, true);
		// Connection broadcasts are delivered on the main looper, which must run before the label
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertLabel(ui, R.id.pebbleConnStatus, R.string.pebbleConnected, R.style.greenText);
		PebbleApp.connect(app, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertLabel(ui, R.id.pebbleConnStatus, R.string.pebbleDisconnected, R.style.redText);
	}

	@Test
	public void closingTheScreenDropsItsWatchListeners() {
		// Uses a bare intent instead of the launcher one; PebbleApp.install is not called here, so
		// any receiver still registered after destroy would have to come from the screen itself.
		Robolectric.buildActivity(MonitoringAppUI.class).setup().destroy();
		assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
	}
}
