/*
 * Builds a time chart of the recorded battery history and opens it in the chart library's
 * GraphicalActivity. It takes the BatteryMonitor history and adds each sample's time and level to
 * a single series. It then configures a renderer with the localized level and time strings and the
 * accent color. Dataset and renderer are checked against each other before both go to the activity
 * in the "chart" extra.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.welvoria.whatsleftlite.R;
import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.battery.BatterySample;
import com.welvoria.whatsleftlite.util.BatteryHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.achartengine.GraphicalActivity;

final class ShowChartListener implements View.OnClickListener {

	private WhatsLeft activity;

	ShowChartListener(WhatsLeft activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		BatteryMonitor monitor = BatteryMonitor.getInstance(activity
				.getApplicationContext());
		ArrayList<BatterySample> timeline = monitor.getHistory();
		Resources resources = activity.getApplicationContext().getResources();
		String yTitle = resources.getString(R.string.battlevel);
		String xTitle = resources.getString(R.string.tempo);
		Context context = activity.getApplicationContext();
		// True only when the history holds at least one sample; the value goes to
		// renderer.a(boolean) below.
		boolean markerPress = timeline.size() != 0;

		org.achartengine.a.c dataset = new org.achartengine.a.c();
		org.achartengine.a.a series = new org.achartengine.a.a("");

		// Samples are added in the order the history list returns them, each timestamp wrapped in
		// a Date and paired with the sample's level.
		Iterator<BatterySample> it = timeline.iterator();
		while (it.hasNext()) {
			BatterySample sample = it.next();
			series.a(new Date(sample.getTimestamp()), sample.getLevel());
		}
		dataset.a(series);

		org.achartengine.c.b renderer = new org.achartengine.c.b();
		renderer.h();
		renderer.c(0.0D);
		renderer.d(100.0D);
		renderer.d();
		renderer.T();
		renderer.ab();
		renderer.I();
		renderer.z();
		renderer.a(xTitle);
		renderer.b(yTitle);
		renderer.a(markerPress);
		renderer.a(new int[] { 20, 30, 15, 15 });

		org.achartengine.c.a seriesRenderer = new org.achartengine.c.a();
		seriesRenderer.a(BatteryHelper.accentColor);
		seriesRenderer.a(org.achartengine.b.e.CIRCLE);
		seriesRenderer.b();
		seriesRenderer.d();
		renderer.a(seriesRenderer);

		renderer.P();
		renderer.R();

		// When dataset.a() and renderer.L() differ, the exception is thrown before any intent is
		// built, so no chart screen opens.
		if (dataset.a() != renderer.L()) {
			throw new IllegalArgumentException(
					"Dataset and renderer should be not null and should have the same number of series");
		}
		Intent intent = new Intent(context, GraphicalActivity.class);
		org.achartengine.b.f chartData = new org.achartengine.b.f(dataset, renderer);
		chartData.f();
		intent.putExtra("chart", chartData);
		intent.putExtra("title", "");
		activity.getApplicationContext().startActivity(
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
