/*
 * Opens the system memory card settings screen on click; NEW_TASK is set because the start goes
 * through the application context rather than an Activity.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.Intent;
import android.view.View;

final class MemoryCardSettingsListener implements View.OnClickListener {

	private WhatsLeft activity;

	MemoryCardSettingsListener(WhatsLeft activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.getApplicationContext().startActivity(
				new Intent("android.settings.MEMORY_CARD_SETTINGS")
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
