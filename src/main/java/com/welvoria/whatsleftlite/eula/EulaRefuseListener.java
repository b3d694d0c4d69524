/*
 * Finishes the activity behind the EULA dialog when its refuse button is pressed; the acceptance
 * flag stays unset.
 */
package com.welvoria.whatsleftlite.eula;

import android.app.Activity;
import android.content.DialogInterface;

final class EulaRefuseListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	EulaRefuseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
