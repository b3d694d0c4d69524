/*
 * Static queries for storage space and removable-storage paths. Free and total sizes come from
 * StatFs on the data directory, the primary external directory, or a given path, multiplying block
 * counts by block size as doubles. Any failure returns 0.0 instead of throwing. A separate scan of
 * /proc/mounts collects tokens that look like extra storage mount points.
 */
package com.welvoria.whatsleftlite.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class StorageInfo {

	public static double getInternalFreeBytes() {

		double freeSpace = 0.0;
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			// Both getters return ints; casting before multiplying avoids overflow, for example
			// 1,000,000 blocks of 4096 bytes is about 4.1e9, beyond int range.
			freeSpace = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		} catch (Exception ex) {
		}
		// Any exception leaves 0.0, so a failed query looks the same as a full volume.
		return freeSpace;
	}

	public static double getFreeBytes(String path) {

		double freeSpace = 0.0;
		try {
			// Takes any path, such as an entry from getExternalStoragePaths.
			StatFs stat = new StatFs(path);
			freeSpace = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		} catch (Exception ex) {
		}
		return freeSpace;
	}

	public static double getInternalTotalBytes() {

		double totalSpace = 0.0;

		try {

			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			// The block count covers the whole volume, while the free methods use available blocks
			// only.
			totalSpace = (double) stat.getBlockCount() * (double) stat.getBlockSize();
		} catch (Exception ex) {
		}
		return totalSpace;
	}

	public static double getTotalBytes(String path) {

		double totalSpace = 0.0;
		try {
			StatFs stat = new StatFs(path);
			totalSpace = (double) stat.getBlockCount() * (double) stat.getBlockSize();
		} catch (Exception ex) {
		}
		return totalSpace;
	}

	public static boolean isExternalMounted() {

		String externalStorageState = Environment.getExternalStorageState();
		// Only the fully mounted state counts; a read-only mount or a missing card returns false.
		if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static double getExternalFreeBytes() {

		double freeSpace = 0.0;
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			freeSpace = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
		} catch (Exception ex) {
		}
		return freeSpace;
	}

	public static double getExternalTotalBytes() {

		double totalSpace = 0.0;
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			totalSpace = (double) stat.getBlockCount() * (double) stat.getBlockSize();
		} catch (Exception ex) {
		}
		return totalSpace;
	}

	/**
	 * Every space-separated field of each /proc/mounts line is tested, not only the mount point,
	 * so device names, types or options can match too.
	 */
	public static ArrayList<String> getExternalStoragePaths() {
		// Filled in file order; the contains check below keeps each token only once.
		ArrayList<String> paths = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/mounts")), 1000);
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				String[] split = line.split(" ");
				for (int nn = 0; nn < split.length; nn++) {
					if (split[nn].toLowerCase().indexOf("sd") >= 0 || split[nn].toLowerCase().indexOf("emmc") >= 0 || split[nn].toLowerCase().indexOf("external") >= 0) {
						// Keeps a token containing sd, emmc or external, minus the two primary
						// sdcard paths and anything with "/dev/" or a dot; for the line
						// "/dev/block/vold/179:1 /mnt/ext_sd vfat rw 0 0" only "/mnt/ext_sd" is
						// added.
						if (!paths.contains(split[nn]) && !split[nn].equalsIgnoreCase("/sdcard") && !split[nn].equalsIgnoreCase("/mnt/sdcard") && !split[nn].contains("/dev/") && !split[nn].contains("."))
							paths.add(split[nn]);
					}
				}
			}
			br.close();
		} catch (IOException e) {
			// The stack trace is printed and the paths gathered before the error are still
			// returned.
			e.printStackTrace();
		}
		return paths;
	}
}
