/*
 * Button handler that only cancels its dialog; nothing else in the activity is touched.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	private WhatsLeft activity;

	CancelDialogListener(WhatsLeft activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
