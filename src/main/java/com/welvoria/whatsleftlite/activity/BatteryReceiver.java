/*
 * Updates the WhatsLeft screen from a battery broadcast. It reads the level, scale and status
 * extras, then shows the percentage as text, progress and color. It then shows the status text and
 * color, refreshes the shared BatteryMonitor, and shows its estimate and remaining texts.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.welvoria.whatsleftlite.R;
import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.util.BatteryHelper;

final class BatteryReceiver extends BroadcastReceiver {

	private WhatsLeft activity;

	BatteryReceiver(WhatsLeft activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Missing extras read as 0. The level and scale go to BatteryHelper.batteryPercent, and
		// its result is used both for the label and for the progress value.
		int rawLevel = intent.getIntExtra("level", 0);
		int status = intent.getIntExtra("status", 0);
		int level = BatteryHelper.batteryPercent(rawLevel, intent.getIntExtra("scale", 0));

		activity.batteryLevelView.setText(String.valueOf(level) + "% ");
		activity.batteryProgress.setProgress(level);

		int color = BatteryHelper.colorForLevel(level);
		activity.batteryLevelView.setTextColor(color);

		// [0] is the status text resource, [1] its color
		int[] strings = BatteryHelper.getStatusResources(status);
		activity.batteryStatusView.setText(strings[0]);
		activity.batteryStatusView.setTextColor(strings[1]);

		BatteryMonitor monitor = BatteryMonitor.getInstance(context);
		monitor.updateBattery(context);

		((TextView) activity.findViewById(R.id.batteryrem)).setText(monitor
				.getEstimateText());
		((TextView) activity.findViewById(R.id.batteryremvalue))
				.setText(monitor.getRemainingText());
	}
}
