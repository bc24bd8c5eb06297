package com.velremex.utils;

/**
 * v1's number helpers: v2's plus a parse with a fallback.
 */
public final class NumberUtils extends com.velremex.android.api.util.NumberUtils {

	private NumberUtils() {
	}

	/**
	 * The whole number in the text, or defValue when the text holds none.
	 */
	public static int toInt(String source, int defValue) {
		try {
			return Integer.parseInt(source);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
