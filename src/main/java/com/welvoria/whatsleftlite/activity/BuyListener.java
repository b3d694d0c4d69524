package com.welvoria.whatsleftlite.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuyListener implements DialogInterface.OnClickListener {
	
	private WhatsLeft activity; 
	
	BuyListener(WhatsLeft activity) {
		this.activity = activity;
	}

	/**
	 * Opens the full version's store page through ACTION_VIEW, then cancels the purchase dialog.
	 */
	public final void onClick(DialogInterface dialog, int id) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welvoria.whatsleft"));
		activity.startActivity(intent);
		dialog.cancel();
	}
	
}
