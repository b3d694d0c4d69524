package com.welvoria.whatsleftlite;

import android.os.BatteryManager;

import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.battery.BatterySample;

import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.welvoria.whatsleftlite.Device.context;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

	private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
	private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;
	private static final long MIN = 60000L;

	/** Writes battlevels as pairs of (time, level). */
	private static void history(long... timeAndLevel) throws Exception {
		DataOutputStream out = new DataOutputStream(context().openFileOutput("battlevels", 0));
		for (int i = 0; i < timeAndLevel.length; i += 2) {
			out.writeLong(timeAndLevel[i]);
			out.writeChar('\n');
			out.writeDouble(timeAndLevel[i + 1]);
			out.writeChar('\n');
		}
		out.close();
	}

	/** How many of this process's descriptors are open on battlevels. */
	private static int openHistoryFiles() throws Exception {
		int open = 0;
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().endsWith("battlevels"))
				open++;
		return open;
	}

	/**
	 * A new process reads the history written, then takes the battery's current state as its newest
	 * sample.
	 */
	private static BatteryMonitor start(int level, int status, long... timeAndLevel) throws Exception {
		history(timeAndLevel);
		Device.battery(level, status);
		Device.newProcess();
		return BatteryMonitor.getInstance(context());
	}

	/** The remaining text after one earlier sample, minutesAgo before now. */
	private static String estimate(double minutesAgo, int before, int level, int status) throws Exception {
		return start(level, status, System.currentTimeMillis() - (long) (minutesAgo * MIN), before)
				.getRemainingText();
	}

	@Test
	public void chargingLooksBackAtMostThreeSamplesForALowerLevel() throws Exception {
		assertEquals("3h", estimate(10, 58, 60, CHARGING));
		assertEquals("Time to full", BatteryMonitor.getInstance(context()).getEstimateText());
		long now = System.currentTimeMillis();
		assertEquals("no data", start(60, CHARGING,
				now - 40 * MIN, 50, now - 30 * MIN, 60, now - 20 * MIN, 60, now - 10 * MIN, 60).getRemainingText());
	}

	@Test
	public void dischargingExtrapolatesFromTheOldestHigherSampleInTheWindow() throws Exception {
		// 65 (80 - 5) * 60 min / 10 points
		assertEquals("6h", estimate(60, 80, 70, DISCHARGING));
		assertEquals("Time left", BatteryMonitor.getInstance(context()).getEstimateText());
		// The window ends at the first sample more than an hour old: 95% is left out.
		long now = System.currentTimeMillis();
		assertEquals("6h", start(70, DISCHARGING, now - 120 * MIN, 95, now - 62 * MIN, 80).getRemainingText());
	}

	@Test
	public void shortAndLongSpansAndLowLevelsAreCorrected() throws Exception {
		// Under 2 min the table gives 5h for 30 (35 - 5), then / 1.5 below 40.
		assertEquals("3h", estimate(1, 36, 35, DISCHARGING));
		// 44 * 3 min = 2h 12m, * 2.5 under 4 min
		assertEquals("5h", estimate(3, 50, 49, DISCHARGING));
		// 44 * 5 min = 3h 40m, * 1.5 under 10 min
		assertEquals("5h", estimate(5, 50, 49, DISCHARGING));
		// 55 * 120 min / 30 = 3h 40m, / 1.5 over 1.5 h
		assertEquals("2h 26m", estimate(120, 90, 60, DISCHARGING));
		// 55 * 180 min / 30 = 5h 30m, / 2.5 over 2.5 h
		assertEquals("2h 12m", estimate(180, 90, 60, DISCHARGING));
		// 55 * 360 min / 30 = 11h, / 5 over 5 h
		assertEquals("2h 12m", estimate(360, 90, 60, DISCHARGING));
		// 12 (17 - 5) * 60 min = 12h, / 2 below 20
		assertEquals("6h", estimate(60, 18, 17, DISCHARGING));
		// 7 (10 - 3) * 60 min / 2 = 3h 30m, / 2 below 20
		assertEquals("1h 45m", estimate(60, 12, 10, DISCHARGING));
	}

	@Test
	public void withoutAHigherSampleTheTableByLevelAnswers() throws Exception {
		assertEquals("> 20h", start(61, DISCHARGING).getRemainingText());
		assertEquals("10h", start(41, DISCHARGING).getRemainingText());
		assertEquals("5h", start(26, DISCHARGING).getRemainingText());
		assertEquals("2h", start(16, DISCHARGING).getRemainingText());
		assertEquals("30m", estimate(10, 10, 15, DISCHARGING));
		assertEquals("> 20h", start(100, BatteryManager.BATTERY_STATUS_FULL).getRemainingText());
	}

	@Test
	public void historyFileIsReadBackWithoutInvalidRecordsAndTrimmedTo125() throws Exception {
		long now = System.currentTimeMillis();
		ArrayList<BatterySample> read = start(40, DISCHARGING,
				now - 3 * MIN, 10, 1000, 20, now - 2 * MIN, 150, now - MIN, 30).getHistory();
		assertEquals(3, read.size());
		assertEquals(10.0, read.get(0).getLevel(), 0);
		assertEquals(30.0, read.get(1).getLevel(), 0);
		assertEquals(40.0, read.get(2).getLevel(), 0);
		// The new sample's append closes the file.
		assertEquals(0, openHistoryFiles());

		long[] records = new long[2 * 130];
		for (int i = 0; i < 130; i++) {
			records[2 * i] = now - (130 - i) * MIN;
			records[2 * i + 1] = i % 100;
		}
		read = start(90, DISCHARGING, records).getHistory();
		assertEquals(125, read.size());
		assertEquals(6.0, read.get(0).getLevel(), 0);
		// 125 records rewritten, then the new sample appended, 20 bytes each
		assertEquals(126 * 20, new File(context().getFilesDir(), "battlevels").length());
		// So does the rewrite.
		assertEquals(0, openHistoryFiles());
	}
}
