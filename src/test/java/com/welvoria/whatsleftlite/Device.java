package com.welvoria.whatsleftlite;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.welvoria.whatsleftlite.activity.WhatsLeft;
import com.welvoria.whatsleftlite.battery.BatteryMonitor;
import com.welvoria.whatsleftlite.util.BatteryWidget;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in the tests: the sticky battery broadcast, the disk figures, and fresh
 * process-wide state, as a new process would have.
 */
final class Device {

	static final int MB = 256; // 4096-byte blocks

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	static void battery(int level, int status) {
		battery(level, 100, status);
	}

	static void battery(int level, int scale, int status) {
		context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_STATUS, status));
		idle();
	}

	/** Internal storage 512 MB free of 2048 MB; an SD card 100 MB free of 1000 MB, if mounted. */
	static void disks(boolean sdMounted) {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2048 * MB, 512 * MB, 512 * MB);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * MB, 100 * MB, 100 * MB);
		ShadowEnvironment.setExternalStorageState(sdMounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	static void newProcess() throws Exception {
		for (Class<?> singleton : new Class<?>[] { BatteryMonitor.class, BatteryWidget.class }) {
			java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		java.lang.reflect.Field startCount = WhatsLeft.class.getDeclaredField("startCount");
		startCount.setAccessible(true);
		startCount.set(null, 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
