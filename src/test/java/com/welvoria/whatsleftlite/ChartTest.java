/*
 * Checks that tapping the main screen's chart view starts the chart activity with the battery
 * history as its data. tapChart does the tap, builds the started activity, lays out and draws its
 * content at 480 by 320, and returns the intent's extra named chart. The test feeds three
 * broadcasts after a fresh process and checks that the series follows the history, including after
 * the history is cleared.
 */
package com.welvoria.whatsleftlite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;

import com.welvoria.whatsleftlite.activity.WhatsLeft;
import com.welvoria.whatsleftlite.battery.BatteryMonitor;

import org.achartengine.GraphicalActivity;
import org.achartengine.a.a;
import org.achartengine.b.e;
import org.achartengine.b.f;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.welvoria.whatsleftlite.Device.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	/**
	 * Each call takes the next started activity from the queue, so each call must follow exactly
	 * one click; that is why every call taps again.
	 */
	private static f tapChart(WhatsLeft activity) {
		activity.findViewById(R.id.graficobatt).performClick();
		Intent intent = shadowOf(context()).getNextStartedActivity();
		assertEquals(GraphicalActivity.class.getName(), intent.getComponent().getClassName());
		GraphicalActivity chart = Robolectric.buildActivity(GraphicalActivity.class, intent).setup().get();
		View view = ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
		view.measure(480, 320);
		view.layout(0, 0, 480, 320);
		// Drawing into an off-screen bitmap makes the chart's drawing code run, so an exception
		// while drawing fails the test.
		view.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
		return (f) intent.getSerializableExtra("chart");
	}

	@Test
	public void tappingTheChartShowsTheBatteryHistory() throws Exception {
		// newProcess runs before the first broadcast, so a fresh monitor is created and takes 57
		// as its first sample.
		Device.newProcess();
		Device.battery(57, BatteryManager.BATTERY_STATUS_DISCHARGING);
		WhatsLeft activity = Robolectric.buildActivity(WhatsLeft.class).setup().get();
		Device.battery(55, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Device.battery(52, BatteryManager.BATTERY_STATUS_DISCHARGING);

		a series = tapChart(activity).dataset.series.get(0);
		assertEquals(java.util.Arrays.asList(57.0, 55.0, 52.0), series.values);
		assertEquals(3, series.times.size());
		assertEquals(e.CIRCLE, tapChart(activity).renderer.renderers.get(0).pointStyle);

		// After the list returned by getHistory is cleared, the next tap sends an empty series, so
		// the chart's data is taken from that list on each tap.
		BatteryMonitor.getInstance(context()).getHistory().clear();
		assertEquals(0, tapChart(activity).dataset.series.get(0).values.size());
	}
}
