/*
 * Closes the about dialog when its positive button is pressed, by cancelling that dialog.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.DialogInterface;

final class AboutOkListener implements DialogInterface.OnClickListener {
	
	private WhatsLeft activity;

	AboutOkListener(WhatsLeft activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
