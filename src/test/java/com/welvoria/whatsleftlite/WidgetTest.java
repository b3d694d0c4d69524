/*
 * Exercises the home-screen widgets, the status-bar notification and the refresh alarm around
 * AlarmService. setUp starts a fresh process with a 57% discharging battery and fixed disks, and
 * keeps the shadows of the widget, alarm and notification managers. alarmFires stands in for the
 * alarm: it checks that the next alarm repeats every 10 seconds and targets AlarmService, then
 * creates the service once and sends it a start command. Other tests fill views straight through
 * BatteryWidget with statusViews, or send widget broadcasts to the providers and then idle the
 * looper. The service field carries over between alarmFires calls within one test.
 */
package com.welvoria.whatsleftlite;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.service.AlarmService;
import com.welvoria.whatsleftlite.util.BatteryHelper;
import com.welvoria.whatsleftlite.util.BatteryWidget;
import com.welvoria.whatsleftlite.util.SizeFormatter;
import com.welvoria.whatsleftlite.widget.BattWidgetProvider;
import com.welvoria.whatsleftlite.widget.StatusWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.welvoria.whatsleftlite.Device.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

	private ShadowAppWidgetManager widgets;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;
	private ServiceController<AlarmService> service;

	@Before
	public void setUp() throws Exception {
		Device.newProcess();
		Device.battery(57, DISCHARGING);
		Device.disks(true);
		widgets = shadowOf(AppWidgetManager.getInstance(context()));
		alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Runs AlarmService as the scheduled alarm starts it; the service is created once. */
	private void alarmFires() {
		// An alarm must already be scheduled, by creating a widget first; with none, alarm is null
		// and the test fails here.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(10000, alarm.interval);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmService.class.getName(), intent.getComponent().getClassName());
		// Reusing the controller keeps a single service instance, which the tests of skipped
		// redraws rely on.
		if (service == null)
			service = Robolectric.buildService(AlarmService.class, intent).create();
		service.startCommand(0, 1);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int color(View view, int id) {
		return ((TextView) view.findViewById(id)).getCurrentTextColor();
	}

	private static void delete(Class<?> provider, int id) {
		context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context(), provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		Device.idle();
	}

	/** Fills a status widget view through BatteryWidget alone. */
	private static View statusViews(double sdBytes, int level, int status, String remaining) {
		// The sizes are fixed at 3GB, 1.5GB and 7GB; applying the views onto a throwaway parent
		// turns them into real views whose texts and colours can be read.
		RemoteViews views = new RemoteViews(context().getPackageName(), R.layout.text_widget);
		BatteryWidget.getInstance(context()).updateWidgetViews(context(), views, "3GB", "1.5GB", sdBytes, "7GB",
				level, status, 100, remaining);
		return views.apply(context(), new FrameLayout(context()));
	}

	@Test
	public void statusWidgetShowsTheFiguresAndPostsTheNotification() {
		// Level 57 on a scale of 60 shows as 95%, and the icon is battery_95, so the level is
		// scaled before the icon is picked.
		Device.battery(57, 60, DISCHARGING);
		int id = widgets.createWidget(StatusWidgetProvider.class, R.layout.text_widget);
		alarmFires();
		View view = widgets.getViewFor(id);
		BatteryMonitor monitor = BatteryMonitor.getInstance(context());
		// formatSizeWhole takes kilobytes, so the RAM text shows that getFreeRam is in kilobytes.
		assertEquals(" " + SizeFormatter.formatSizeWhole(monitor.getFreeRam()), text(view, R.id.wtextram));
		assertEquals(" 512MB", text(view, R.id.wtexthd));
		assertEquals(" 100MB", text(view, R.id.wtextsd));
		assertEquals("95%", text(view, R.id.wtextbatt));
		assertEquals("Discharging", text(view, R.id.wtextstatus));
		// 95% with a single sample falls in the table's top band, which prints > 20h.
		assertEquals("> 20h", text(view, R.id.wtextresiduo));
		// With the default transparency setting, the background alpha stays above 0.
		assertTrue(((ColorDrawable) view.getBackground()).getAlpha() > 0);
		Notification notification = notifications.getNotification(1);
		assertEquals(R.drawable.battery_95, notification.icon);
		// Notification 1 is posted as ongoing.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	@Test
	public void gaugeWidgetDrawsTheDialAndTheLabel() {
		int id = widgets.createWidget(BattWidgetProvider.class, R.layout.batt_widget);
		alarmFires();
		View view = widgets.getViewFor(id);
		assertEquals("Battery 57%", text(view, R.id.textBatt));
		ImageView dial = (ImageView) view.findViewById(R.id.immagineBatt);
		// The gauge dial is drawn as a bitmap 150 pixels wide, and its label reads the unscaled
		// 57%.
		assertEquals(150, ((BitmapDrawable) dial.getDrawable()).getBitmap().getWidth());
		assertEquals(R.drawable.battery_57, notifications.getNotification(1).icon);
	}

	@Test
	public void alarmReceiverFollowsTheScreenAndRedrawsOnlyOnABatteryChange() {
		widgets.createWidget(BattWidgetProvider.class, R.layout.batt_widget);
		alarmFires();
		// Screen off cancels the alarm; screen on schedules exactly one again, repeating every 10
		// seconds.
		context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Device.idle();
		assertNull(alarms.peekNextScheduledAlarm());
		context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Device.idle();
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(10000, alarms.peekNextScheduledAlarm().interval);

		// Empties the started-service queue, so only services started after this point are seen.
		while (shadowOf(context()).getNextStartedService() != null)
			;
		// A broadcast at an unchanged level starts no service, while a changed level starts
		// AlarmService.
		Device.battery(57, DISCHARGING);
		assertNull(shadowOf(context()).getNextStartedService());
		Device.battery(56, DISCHARGING);
		assertEquals(AlarmService.class.getName(),
				shadowOf(context()).getNextStartedService().getComponent().getClassName());
		// A destroyed service no longer listens.
		service.destroy();
		Device.battery(55, DISCHARGING);
		assertNull(shadowOf(context()).getNextStartedService());
	}

	@Test
	public void serviceRedrawsOnlyWhatChangedAndPicksTheTransparentLayout() {
		int gauge = widgets.createWidget(BattWidgetProvider.class, R.layout.batt_widget);
		alarmFires();
		TextView label = (TextView) widgets.getViewFor(gauge).findViewById(R.id.textBatt);
		// The text set by hand survives a second alarm, so without a battery change the service
		// does not redraw; setBatteryChanged(true) makes the next run redraw.
		label.setText("untouched");
		alarmFires();
		assertEquals("untouched", label.getText().toString());
		BatteryMonitor.getInstance(context()).setBatteryChanged(true);
		alarmFires();
		assertEquals("Battery 57%", label.getText().toString());

		// traspText "2" selects the transparent layout; service is set to null so alarmFires
		// creates a new service after the preference is written.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("traspText", "2").commit();
		service = null;
		int status = widgets.createWidget(StatusWidgetProvider.class, R.layout.text_widget);
		alarmFires();
		assertEquals(0, ((ColorDrawable) widgets.getViewFor(status).getBackground()).getAlpha());
	}

	@Test
	public void statusWidgetColourSchemesRowsAndShortTexts() {
		BatteryWidget widget = BatteryWidget.getInstance(context());
		// Each row holds the label colour and the value colour for settings 1 to 4. At 15%, the
		// battery and an unavailable card take the accent colour under settings 1 and 2, and the
		// value colour under 3 and 4.
		int[][] schemes = { { Color.WHITE, Color.GREEN }, { Color.CYAN, Color.GREEN }, { Color.YELLOW, Color.WHITE },
				{ Color.CYAN, Color.YELLOW } };
		for (int s = 0; s < 4; s++) {
			widget.setTextColor(String.valueOf(s + 1));
			View view = statusViews(1, 15, DISCHARGING, "2h");
			assertEquals(schemes[s][0], color(view, R.id.wtextramlabel));
			assertEquals(schemes[s][1], color(view, R.id.wtextram));
			assertEquals(s < 2 ? BatteryHelper.accentColor : schemes[s][1], color(view, R.id.wtextbatt));
			view = statusViews(-1, 15, DISCHARGING, "2h");
			assertEquals("n/a", text(view, R.id.wtextsd));
			assertEquals(s < 2 ? BatteryHelper.accentColor : schemes[s][1], color(view, R.id.wtextsd));
		}
		// When the card bytes are positive, the card text is the passed size; a remaining text of
		// "more than 10" shows as "-".
		assertEquals(" 7GB", text(statusViews(1, 50, DISCHARGING, "2h"), R.id.wtextsd));
		assertEquals("-", text(statusViews(1, 50, DISCHARGING, "more than 10"), R.id.wtextresiduo));

		// Turning rows off hides only those rows, and hiding the battery hides both battery rows.
		widget.setShowRam(false);
		widget.setShowSd(false);
		View view = statusViews(1, 50, DISCHARGING, "2h");
		assertEquals(View.GONE, view.findViewById(R.id.wtextlayoutram).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.wtextlayouthd).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.wtextlayoutsd).getVisibility());
		widget.setShowBattery(false);
		view = statusViews(1, 50, DISCHARGING, "2h");
		assertEquals(View.GONE, view.findViewById(R.id.wtextlayoutbatt).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.wtextlayoutbatt2).getVisibility());
	}

	@Test
	public void notificationIconForUnknownAndOutOfRangeAndOffBySetting() {
		BatteryWidget widget = BatteryWidget.getInstance(context());
		// An unknown status and a level over 100 both get battery_unknown, while 0 maps to
		// battery_0.
		widget.updateNotification(context(), 57, BatteryManager.BATTERY_STATUS_UNKNOWN, 100, "Time left", "5h");
		assertEquals(R.drawable.battery_unknown, notifications.getNotification(1).icon);
		widget.updateNotification(context(), 150, DISCHARGING, 100, "Time left", "5h");
		assertEquals(R.drawable.battery_unknown, notifications.getNotification(1).icon);
		widget.updateNotification(context(), 0, DISCHARGING, 100, "Time left", "5h");
		assertEquals(R.drawable.battery_0, notifications.getNotification(1).icon);
		// With the status-bar setting off, the notification is removed.
		widget.setBatteryStatusBar(false);
		widget.updateNotification(context(), 0, DISCHARGING, 100, "Time left", "5h");
		assertNull(notifications.getNotification(1));
	}

	@Test
	public void removingTheLastWidgetStopsTheRefreshWhileOneLeftKeepsIt() {
		widgets.createWidget(BattWidgetProvider.class, R.layout.batt_widget);
		alarmFires();
		// Deleting status widget 7 while a gauge widget still exists keeps the alarm, the
		// notification and the estimate.
		delete(StatusWidgetProvider.class, 7);
		assertNotNull(alarms.peekNextScheduledAlarm());
		assertNotNull(notifications.getNotification(1));
		// 10h is the level-table estimate at 57%.
		assertEquals("10h", BatteryMonitor.getInstance(context()).getRemainingText());
	}

	@Test
	public void removingTheLastWidgetOfEitherKindStopsTheRefresh() {
		for (Class<?> provider : new Class<?>[] { StatusWidgetProvider.class, BattWidgetProvider.class }) {
			// The system has taken the widget away before it tells the provider.
			context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context(), provider)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));
			Device.idle();
			// Posts the notification, so its removal by the delete can be seen.
			BatteryWidget.getInstance(context()).updateNotification(context(), 57, DISCHARGING, 100, "Time left", "10h");
			// The update broadcast has scheduled the alarm.
			assertNotNull(alarms.peekNextScheduledAlarm());
			delete(provider, 7);
			// Once no widget of either kind is left, the delete cancels the alarm, removes the
			// notification and resets the estimate to "--" while the label stays Time left.
			assertNull(alarms.peekNextScheduledAlarm());
			assertNull(notifications.getNotification(1));
			assertEquals("--", BatteryMonitor.getInstance(context()).getRemainingText());
			assertEquals("Time left", BatteryMonitor.getInstance(context()).getEstimateText());
		}
	}
}
