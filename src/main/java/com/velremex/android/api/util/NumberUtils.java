package com.velremex.android.api.util;

/**
 * v2's number helpers. The database layer's NumberUtils (a final class) does the work; this adds
 * the default money format, distances and null amounts.
 */
public class NumberUtils {

	protected NumberUtils() {
	}

	public static boolean isNumber(String source) {
		return com.velremex.android.lib.db.common.NumberUtils.isNumber(source);
	}

	public static long toLong(String source) {
		return com.velremex.android.lib.db.common.NumberUtils.toLong(source);
	}

	public static int toInt(String source) {
		return com.velremex.android.lib.db.common.NumberUtils.toInt(source);
	}

	public static double toDouble(String source) {
		return com.velremex.android.lib.db.common.NumberUtils.toDouble(source);
	}

	public static boolean toBoolean(String source) {
		return com.velremex.android.lib.db.common.NumberUtils.toBoolean(source);
	}

	public static double retain(double decimal, int scale) {
		return com.velremex.android.lib.db.common.NumberUtils.retain(decimal, scale);
	}

	public static String moneyFormater(Double money, String format) {
		return com.velremex.android.lib.db.common.NumberUtils.moneyFormater(money, format);
	}

	/**
	 * The amount in the default money format ###,##0.00; null shows as 0.00.
	 */
	public static String moneyFormater(Double money) {
		return moneyFormater(money, com.velremex.android.lib.db.common.NumberUtils.DEFAULT_MONEY_FORMAT);
	}

	/**
	 * A distance in km with one decimal, e.g. 2.54 gives "2.5".
	 */
	public static String formatDistance(double distance) {
		return moneyFormater(distance, "0.0");
	}

	/**
	 * The amount, 0 for none.
	 */
	public static double valueOf(Double value) {
		return value == null ? 0D : value;
	}
}
