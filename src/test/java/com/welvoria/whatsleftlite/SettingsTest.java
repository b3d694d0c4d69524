/*
 * Checks that a setting changed on the preferences screen reaches a running AlarmService through
 * the default shared preferences. A status widget and the service are set up first, with the RAM
 * row visible. The main menu then opens MyPreferences, whose defaults are checked, and a list
 * click toggles the RAM checkbox. The next service start command redraws the widget without that
 * row.
 */
package com.welvoria.whatsleftlite;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.welvoria.whatsleftlite.activity.MyPreferences;
import com.welvoria.whatsleftlite.activity.WhatsLeft;
import com.welvoria.whatsleftlite.service.AlarmService;
import com.welvoria.whatsleftlite.widget.StatusWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.welvoria.whatsleftlite.Device.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsFromTheMenuReachTheRunningService() throws Exception {
		Device.newProcess();
		Device.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Device.disks(true);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
		// The shadow keeps the view drawn for this id, which is read back after each service run.
		int id = widgets.createWidget(StatusWidgetProvider.class, R.layout.text_widget);
		// Start id 1 runs one refresh with the default settings.
		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.wtextlayoutram).getVisibility());

		WhatsLeft main = Robolectric.buildActivity(WhatsLeft.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.settings);
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(MyPreferences.class.getName(), settings.getComponent().getClassName());
		MyPreferences activity = Robolectric.buildActivity(MyPreferences.class, settings).setup().get();

		PreferenceScreen screen = activity.getPreferenceScreen();
		// Every checkbox defaults to checked and every list defaults to "1".
		for (String key : new String[] { "showRAM", "showInt", "showSD", "showBattery", "showGaugeLabel", "batteryStatusBar" })
			assertTrue(((CheckBoxPreference) screen.findPreference(key)).isChecked());
		for (String key : new String[] { "showEstimation", "colorText", "colorBatt", "traspText" })
			assertEquals("1", ((ListPreference) screen.findPreference(key)).getValue());

		ListView list = activity.getListView();
		// The row is found by identity in the adapter, so the click lands on it wherever it sits
		// in the screen; clicking a checkbox row flips it and stores the new value.
		for (int position = 0; position < list.getAdapter().getCount(); position++)
			if (list.getAdapter().getItem(position) == screen.findPreference("showRAM"))
				list.performItemClick(null, position, position);
		// Idling lets any work posted by the click finish before the service runs again.
		Device.idle();
		// A second command, start id 2, redraws with the stored value and hides the RAM row.
		service.startCommand(0, 2);
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.wtextlayoutram).getVisibility());
	}
}
