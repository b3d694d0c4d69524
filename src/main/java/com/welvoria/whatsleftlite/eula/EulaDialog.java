/*
 * Shows the EULA from the "EULA" asset until the "eula.accepted" flag is set in the private "eula"
 * preferences. Accepting sets the flag; refusing or cancelling finishes the activity.
 */
package com.welvoria.whatsleftlite.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.welvoria.whatsleftlite.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public final class EulaDialog {

	/**
	 * Returns true only when the flag is already set. When the dialog is shown, it returns false
	 * at once, because show() does not wait for the user's choice.
	 */
	public static boolean showEula(final Activity activity) {

		SharedPreferences prefs = activity.getSharedPreferences("eula", Context.MODE_PRIVATE);
		if (!prefs.getBoolean("eula.accepted", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.eula_title);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(prefs, activity));
			builder.setNegativeButton(R.string.eula_refuse, new EulaRefuseListener(activity));
			builder.setOnCancelListener(new EulaCancelListener(activity));
			builder.setMessage(readEulaText(activity));
			builder.create().show();
		} else {
			return true;
		}

		return false;
	}

	/**
	 * Each line is appended with '\n', so the text ends with a newline. On IOException the dialog
	 * gets no EULA text, and the reader is closed either way.
	 */
	private static CharSequence readEulaText(Activity activity) {

		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets()
					.open("EULA")));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');

			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Accepts null, as when opening the asset failed, and ignores errors from close.
	 */
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
		}
	}
}
