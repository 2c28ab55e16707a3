package com.ixberio.ice.PhoneBatteryMonitorForPebble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MonitoringAppUITest {
	private final Application app = RuntimeEnvironment.getApplication();

	static int colour(Context context, int style) {
		return context.obtainStyledAttributes(style, new int[] {android.R.attr.textColor}).getColor(0, 0);
	}

	static void assertLabel(MonitoringAppUI ui, int view, int text, int style) {
		TextView label = ui.findViewById(view);
		assertEquals(ui.getString(text), label.getText().toString());
		assertEquals(colour(ui, style), label.getCurrentTextColor());
	}

	private MonitoringAppUI launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MonitoringAppUI.class.getName(), launcher.getComponent().getClassName());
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
		assertEquals(BatteryMonitoringService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, notifications().size());
		assertEquals(ui.getString(R.string.notificationTitle),
				notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void disableAndEnableButtonsStopAndStartTheService() {
		MonitoringAppUI ui = launch();
		shadowOf(app).clearStartedServices();
		ui.findViewById(R.id.disableMonBtn).performClick();
		assertLabel(ui, R.id.monStatus, R.string.statusStopped, R.style.redText);
		assertEquals(BatteryMonitoringService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		ui.findViewById(R.id.enableMonBtn).performClick();
		assertLabel(ui, R.id.monStatus, R.string.statusRunning, R.style.greenText);
		assertEquals(BatteryMonitoringService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void hideAndShowIconButtonsRemoveAndRepostOneNotification() {
		MonitoringAppUI ui = launch();
		ui.findViewById(R.id.hideIcon).performClick();
		assertEquals(0, notifications().size());
		ui.findViewById(R.id.showButton).performClick();
		assertEquals(1, notifications().size());
	}

	@Test
	public void tappingTheNotificationOpensTheScreen() throws Exception {
		launch();
		notifications().get(0).contentIntent.send();
		assertEquals(MonitoringAppUI.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
