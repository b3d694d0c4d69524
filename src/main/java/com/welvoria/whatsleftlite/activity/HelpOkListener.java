/*
 * Closes the help dialog when its positive button is pressed, by cancelling that dialog.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.DialogInterface;

final class HelpOkListener implements DialogInterface.OnClickListener {
	
	private WhatsLeft activity;
	
	HelpOkListener(WhatsLeft activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
	
}
