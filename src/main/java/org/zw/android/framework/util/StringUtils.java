package org.zw.android.framework.util;

/**
 * String checks used by the v1 screens and web API.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * True for null or "" (callers trim first where blanks should count as empty).
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
