/*
 * Runs the app instead of checking it: it sets the battery from system properties, gives the data
 * and external storage paths the working directory's disk figures, and launches the class the
 * launch intent names. It then prints any dialog still showing and every text on the screen.
 * Robolectric runs it as a test, so it fails only when something throws.
 */
package com.welvoria.whatsleftlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, with Robolectric as its host: mvn -q test -Dtest=StartApp
 * (-Dlevel=, -Dscale=, -Dstatus= set the battery). It does the device's part, then prints the
 * dialog on top and the main screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = Device.context();
		// Integer.getInteger reads the -D properties and falls back to 57, 100 and discharging
		// when one is unset or not a number.
		Device.battery(Integer.getInteger("level", 57), Integer.getInteger("scale", 100),
				Integer.getInteger("status", BatteryManager.BATTERY_STATUS_DISCHARGING));
		File disk = new File(".");
		// Both paths get the same real figures, counted in 4096-byte blocks as Device.MB also
		// assumes.
		for (File path : new File[] { Environment.getDataDirectory(), Environment.getExternalStorageDirectory() })
			ShadowStatFs.registerStats(path, (int) (disk.getTotalSpace() / 4096),
					(int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Loading the class named by the intent makes the runner follow whichever activity the
		// manifest marks for launch.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog prints only while it is showing: its title in brackets, then its message.
		if (dialog != null && dialog.isShowing())
			System.out.println("[" + shadowOf(dialog).getTitle() + "]\n" + shadowOf(dialog).getMessage());
		System.out.println(activity.getTitle());
		print(activity.findViewById(android.R.id.content));
	}

	/** Prints each text, a horizontal row's texts on one line. */
	private static void print(View view) {
		// A horizontal row's direct TextView children are joined with no separator into one line,
		// so a label prints next to its value; groups nested inside the row are not visited.
		if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (((ViewGroup) view).getChildAt(i) instanceof TextView)
					line.append(((TextView) ((ViewGroup) view).getChildAt(i)).getText());
			// A row with no text prints nothing.
			if (line.length() > 0)
				System.out.println(line);
		} else if (view instanceof ViewGroup) {
			// Any other group is searched recursively, and a lone non-empty TextView prints on its
			// own line.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
	}
}
