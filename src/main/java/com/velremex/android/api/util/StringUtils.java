package com.velremex.android.api.util;

import java.util.Date;

/**
 * v2's string helpers: the database layer's ones (isEmpty, matches, ...) plus the checks and
 * names the screens need.
 */
public class StringUtils extends com.velremex.android.lib.db.common.StringUtils {

	private static final String PHONE_PATTERN = "1\\d{10}";
	private static final String EMAIL_PATTERN = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	protected StringUtils() {
	}

	/**
	 * "" for null, otherwise the text itself.
	 */
	public static String toNotNullString(String source) {
		return source == null ? "" : source;
	}

	/**
	 * An 11-digit mobile number starting with 1.
	 */
	public static boolean isPhone(String source) {
		return matches(source, PHONE_PATTERN);
	}

	public static boolean isEmail(String source) {
		return matches(source, EMAIL_PATTERN);
	}

	/**
	 * A file name made of the current time down to the millisecond, e.g. 20140501102030123.
	 */
	public static String getTimeName() {
		return DateUtils.toDateString(new Date(), "yyyyMMddHHmmssSSS");
	}

	/**
	 * The street part of a full address: what follows the province and city, e.g.
	 * "四川省成都市武侯区人民南路" gives "武侯区人民南路". An address with nothing after its city
	 * stays whole.
	 */
	public static String getAdress(String address) {
		if (isEmpty(address)) {
			return address;
		}
		int city = address.indexOf('市');
		return city >= 0 && city < address.length() - 1 ? address.substring(city + 1) : address;
	}
}
