/*
 * Opens the same memory card settings screen as MemoryCardSettingsListener when the attached view
 * is clicked, as a new task from the application context.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.Intent;
import android.view.View;

final class StorageSettingsListener implements View.OnClickListener {

	private WhatsLeft activity;

	StorageSettingsListener(WhatsLeft activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.getApplicationContext().startActivity(
				new Intent("android.settings.MEMORY_CARD_SETTINGS")
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
