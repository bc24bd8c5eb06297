package com.velremex.utils;

import java.util.UUID;

/**
 * v1's string helpers: v2's (isEmpty, isPhone, isEmail, getTimeName, ...) plus the checks of v1's
 * input screens.
 */
public final class StringUtils extends com.velremex.android.api.util.StringUtils {

	/** Letters, digits or underscores, 6 to 20 of them (the length of LocalUser's password). */
	private static final String PASSWORD_PATTERN = "\\w{6,20}";
	/** A fixed-line number with its area code, e.g. 0571-88886666 or 02188886666. */
	private static final String WORK_PHONE_PATTERN = "0\\d{2,3}-?\\d{7,8}";

	private StringUtils() {
	}

	/**
	 * A new unique id, e.g. for a chat message.
	 */
	public static String generatorGUID() {
		return UUID.randomUUID().toString();
	}

	public static boolean isPassword(String source) {
		return matches(source, PASSWORD_PATTERN);
	}

	public static boolean isWorkPhone(String source) {
		return matches(source, WORK_PHONE_PATTERN);
	}

	/**
	 * The text with the HTML special characters escaped, so it can be put into markup and shows
	 * as typed; "" for null.
	 */
	public static String replaceHtml(String source) {
		if (source == null) {
			return "";
		}
		return source.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
