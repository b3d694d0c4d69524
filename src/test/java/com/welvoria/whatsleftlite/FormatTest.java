/*
 * Pins the outputs of the size and battery helpers at their boundaries: byte sizes, sizes given in
 * kilobytes, and the percent, colour and status lookups. Each assertion is a worked case, and the
 * cases sit on both sides of a threshold.
 */
package com.welvoria.whatsleftlite;

import android.graphics.Color;
import android.os.BatteryManager;

import com.welvoria.whatsleftlite.util.BatteryHelper;
import com.welvoria.whatsleftlite.util.SizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FormatTest {

	@Test
	public void byteSizesStepAtEachPowerOf1024() {
		assertEquals("1023 b", SizeFormatter.formatSize(1023));
		// 1536 is 1.5 times 1024, so the unit steps up to KB and one decimal is kept.
		assertEquals("1.5KB", SizeFormatter.formatSize(1536));
		// One byte short of 1048576 stays in KB but prints 1024KB, so the unit is picked from the
		// unrounded value and only the printed number is rounded.
		assertEquals("1024KB", SizeFormatter.formatSize(1048575.9));
		assertEquals("1MB", SizeFormatter.formatSize(1048576));
		assertEquals("1GB", SizeFormatter.formatSize(1073741824));
		// A negative size stays in the byte unit unchanged.
		assertEquals("-1 b", SizeFormatter.formatSize(-1));
	}

	@Test
	public void kilobyteSizesAreOneUnitLarger() {
		// These two take kilobytes, so each unit is one step higher than in formatSize: 1023 stays
		// KB and 1048576 is 1GB.
		assertEquals("1023KB", SizeFormatter.formatSizeWhole(1023));
		// Whole drops the fraction when printing: 1536 KB is 1.5 MB and 2560 KB is 2.5 MB, yet
		// both print as 2MB.
		assertEquals("2MB", SizeFormatter.formatSizeWhole(1536));
		assertEquals("2MB", SizeFormatter.formatSizeWhole(2560));
		assertEquals("1GB", SizeFormatter.formatSizeWhole(1048576));
		assertEquals("1TB", SizeFormatter.formatSizeWhole(1073741824));
		assertEquals("1023KB", SizeFormatter.formatSizeCompact(1023));
		// Compact keeps one decimal when there is a fraction and drops it for whole values;
		// 2147483648 KB prints as 2TB.
		assertEquals("1.5MB", SizeFormatter.formatSizeCompact(1536));
		assertEquals("1.5GB", SizeFormatter.formatSizeCompact(1572864));
		assertEquals("2TB", SizeFormatter.formatSizeCompact(2147483648.0));
	}

	@Test
	public void batteryLevelsColoursAndStatuses() {
		// A level of 57 on a scale of 60 gives 95 percent; a negative level or a zero scale gives
		// -1.
		assertEquals(95, BatteryHelper.batteryPercent(57, 60));
		assertEquals(-1, BatteryHelper.batteryPercent(-1, 100));
		assertEquals(-1, BatteryHelper.batteryPercent(50, 0));
		// Level colours: under 20 the accent colour, 20 to 39 yellow, 40 and up green.
		assertEquals(BatteryHelper.accentColor, BatteryHelper.colorForLevel(19));
		assertEquals(Color.YELLOW, BatteryHelper.colorForLevel(20));
		assertEquals(Color.YELLOW, BatteryHelper.colorForLevel(39));
		assertEquals(Color.GREEN, BatteryHelper.colorForLevel(40));
		assertArrayEquals(new int[] { R.string.battstatus2, Color.GREEN },
				BatteryHelper.getStatusResources(BatteryManager.BATTERY_STATUS_CHARGING));
		assertArrayEquals(new int[] { R.string.battstatus3, Color.GREEN },
				BatteryHelper.getStatusResources(BatteryManager.BATTERY_STATUS_DISCHARGING));
		assertArrayEquals(new int[] { R.string.battstatus4, Color.CYAN },
				BatteryHelper.getStatusResources(BatteryManager.BATTERY_STATUS_NOT_CHARGING));
		assertArrayEquals(new int[] { R.string.battstatus5, Color.GREEN },
				BatteryHelper.getStatusResources(BatteryManager.BATTERY_STATUS_FULL));
		// The unknown status and an unlisted value such as 0 both get the first status string in
		// red.
		assertArrayEquals(new int[] { R.string.battstatus1, Color.RED },
				BatteryHelper.getStatusResources(BatteryManager.BATTERY_STATUS_UNKNOWN));
		assertArrayEquals(new int[] { R.string.battstatus1, Color.RED }, BatteryHelper.getStatusResources(0));
	}
}
