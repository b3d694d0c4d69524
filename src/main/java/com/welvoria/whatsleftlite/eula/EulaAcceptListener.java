/*
 * Records EULA acceptance when the accept button is pressed, so later showEula calls find the flag
 * and skip the dialog.
 */
package com.welvoria.whatsleftlite.eula;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class EulaAcceptListener implements DialogInterface.OnClickListener {

	private final SharedPreferences preferences;
	private final Activity activity;

	EulaAcceptListener(SharedPreferences prefs, Activity activity) {
		this.preferences = prefs;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// commit writes the flag before returning, so it is stored by the time the dialog closes.
		this.preferences.edit().putBoolean("eula.accepted", true).commit();
	}
}
