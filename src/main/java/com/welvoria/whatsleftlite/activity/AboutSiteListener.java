/*
 * Opens a fixed web page through the activity with a VIEW intent, so the system picks the viewer,
 * then cancels the about dialog.
 */
package com.welvoria.whatsleftlite.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class AboutSiteListener implements DialogInterface.OnClickListener {
	
	private WhatsLeft activity; 
	
	AboutSiteListener(WhatsLeft activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://site.example/home"));
		activity.startActivity(intent);
		dialog.cancel();
	}
	
}
