/*
 * Chains dialogs: pressing this button in the about dialog opens the changelog dialog (id 5), then
 * cancels the about dialog.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.DialogInterface;

final class WhatsNewListener implements DialogInterface.OnClickListener {
	
	private WhatsLeft activity;
	
	WhatsNewListener(WhatsLeft activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		//Mostro il dialog per il changelog
		activity.showDialog(5);
		dialog.cancel();
	}
}
