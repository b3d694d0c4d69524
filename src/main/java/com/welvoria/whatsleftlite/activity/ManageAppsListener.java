/*
 * Opens the system screen for managing installed applications on click, with NEW_TASK set because
 * the start goes through the application context.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.Intent;
import android.view.View;

final class ManageAppsListener implements View.OnClickListener {

	private WhatsLeft activity;

	ManageAppsListener(WhatsLeft activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.getApplicationContext().startActivity(
				new Intent(
						"android.settings.MANAGE_APPLICATIONS_SETTINGS")
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
