package com.welvoria.whatsleftlite.util;

import java.text.DecimalFormat;

/**
 * Utilities for formatting sizes as text.
 * 
 */
public final class SizeFormatter {

	/**
	 * "#.#" keeps at most one decimal and drops a trailing ".0", for example 1.0 gives "1".
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#.#");
	private static final DecimalFormat integerFormat = new DecimalFormat("#");

	/**
	 * Format a byte size in b, KB, MB, or GB as appropriate, with one decimal
	 * place.
	 * 
	 * @param len
	 *            Size in bytes.
	 * @return String formatted in b, KB, MB, or GB
	 */
	public static String formatSize(double len) {
		String sizeText;
		// The thresholds are 2^30, 2^20 and 2^10 bytes. For example, 1536 gives "1.5KB" and
		// 1073741824 gives "1GB".
		if (len >= 1073741824) {
			sizeText = decimalFormat.format(len / 1024 / 1024 / 1024) + "GB";
		} else if (len >= 1048576) {
			sizeText = decimalFormat.format(len / 1024 / 1024) + "MB";
		} else if (len >= 1024) {
			sizeText = decimalFormat.format(len / 1024) + "KB";
		} else {
			// Below 1024, including negative input, the value is truncated to an int and printed
			// with " b", which has a space before the unit.
			sizeText = (int) len + " b";
		}
		return sizeText;
	}

	/**
	 * Format a size given in kilobytes in KB, MB, GB, or TB as appropriate,
	 * with no decimal places.
	 * 
	 * @param len
	 *            Size in kilobytes.
	 * @return String formatted in KB, MB, GB, or TB
	 */
	public static String formatSizeWhole(double len) {
		String sizeText;
		// Input is in KB, so each unit is one step larger than in formatSize. For example, 1048576
		// gives "1GB".
		if (len >= 1073741824) {
			// "#" rounds half-even, so 1536 KB gives "2MB" and 2560 KB gives "2MB".
			sizeText = integerFormat.format(len / 1024 / 1024 / 1024) + "TB";
		} else if (len >= 1048576) {
			sizeText = integerFormat.format(len / 1024 / 1024) + "GB";
		} else if (len >= 1024) {
			sizeText = integerFormat.format(len / 1024) + "MB";
		} else {
			sizeText = (int) len + "KB";
		}
		return sizeText;
	}

	/**
	 * Format a size given in kilobytes in KB, MB, GB, or TB as appropriate,
	 * with one decimal place.
	 * 
	 * @param len
	 *            Size in kilobytes.
	 * @return String formatted in KB, MB, GB, or TB
	 */
	public static String formatSizeCompact(double len) {
		String sizeText;
		// Same thresholds as formatSizeWhole, with one decimal. For example, 1536 gives "1.5MB".
		if (len >= 1073741824) {
			sizeText = decimalFormat.format(len / 1024 / 1024 / 1024) + "TB";
		} else if (len >= 1048576) {
			sizeText = decimalFormat.format(len / 1024 / 1024) + "GB";
		} else if (len >= 1024) {
			sizeText = decimalFormat.format(len / 1024) + "MB";
		} else {
			sizeText = (int) len + "KB";
		}
		return sizeText;
	}
}
