/*
 * Cancels the dialog its button belongs to; cancel, unlike dismiss, also runs any cancel listener
 * set on that dialog.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.DialogInterface;

final class CancelAlertListener implements DialogInterface.OnClickListener {

	private WhatsLeft activity;

	CancelAlertListener(WhatsLeft activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
