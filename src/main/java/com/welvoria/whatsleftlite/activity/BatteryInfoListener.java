/*
 * Opens the system Settings battery information screen when the attached view is clicked, by
 * sending an explicit MAIN/LAUNCHER intent to that Settings component.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

final class BatteryInfoListener implements View.OnClickListener {

	private WhatsLeft activity;

	BatteryInfoListener(WhatsLeft activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		ComponentName cn = new ComponentName("com.android.settings",
				"com.android.settings.BatteryInfo");
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setComponent(cn);
		// NEW_TASK is needed because the activity is started from the application context rather
		// than from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		activity.getApplicationContext().startActivity(intent);
	}
}
