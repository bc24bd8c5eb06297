package com.velremex.android.lib.db.common;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	protected StringUtils() {
	}

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String source) {
		return source == null || source.length() == 0;
	}

	/**
	 * True when the whole of source matches regex; null never matches.
	 */
	public static boolean matches(String source, String regex) {
		return source != null && Pattern.matches(regex, source);
	}

	/**
	 * True when every value is non-empty.
	 */
	public static boolean paramCheck(String... values) {
		for (String value : values) {
			if (isEmpty(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The value's text, null for null.
	 */
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * The values as SQL bind texts; a null stays null.
	 */
	public static String[] toArray(Object[] values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = toString(values[i]);
		}
		return result;
	}
}
