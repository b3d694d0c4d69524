/*
 * Static helpers that turn raw battery readings into display values: a percentage from level and
 * scale, a color band for that percentage, a status string resource paired with a color, and a
 * density-scaled text size for the gauge.
 */
package com.welvoria.whatsleftlite.util;

import android.content.Context;
import android.graphics.Color;
import android.os.BatteryManager;

import com.welvoria.whatsleftlite.R;

public final class BatteryHelper {

	public static int accentColor = Color.rgb(255, 100, 0);
	
	public static float getGaugeTextSize(Context ctx) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Scales 18 by the display density and adds 0.5 before the int cast so the result rounds
		// to the nearest pixel; at density 1.5, 27.5 becomes 28.
		return (int) (18 * scale + 0.5f);
	}

	public static int colorForLevel(int percent) {
		// Percent -1 from batteryPercent falls below 20 and gets accentColor; 20 to 39 gives
		// yellow.
		return percent < 20 ? accentColor : percent < 40 ? Color.YELLOW : Color.GREEN;
	}

	public static int batteryPercent(int level, int scale) {
		// Integer division truncates, so level 45 with scale 200 gives 22; a negative level or a
		// zero scale gives -1.
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	public static int[] getStatusResources(int status) {
		
		// Slot 0 holds a string resource id and slot 1 a color; unknown and unmatched statuses
		// share the same pair.
		int[] r = new int[2];
		
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			r[0] = R.string.battstatus2;
			r[1] = Color.GREEN;
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
			r[0] = R.string.battstatus3;
			r[1] = Color.GREEN;
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			r[0] = R.string.battstatus4;
			r[1] = Color.CYAN;
			break;
		case BatteryManager.BATTERY_STATUS_FULL:
			r[0] = R.string.battstatus5;
			r[1] = Color.GREEN;
			break;
		case BatteryManager.BATTERY_STATUS_UNKNOWN:
			r[0] = R.string.battstatus1;
			r[1] = Color.RED;
			break;
		default:
			r[0] = R.string.battstatus1;
			r[1] = Color.RED;
			break;
		}
		return r;
	}
}
