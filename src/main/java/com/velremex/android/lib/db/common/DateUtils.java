package com.velremex.android.lib.db.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

	/**
	 * How dates are stored in the database (SQLiteConnectionRepositoryHelper writes them so).
	 */
	private static final String DATABASE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	protected DateUtils() {
	}

	/**
	 * The stored text as a date; null for empty or unreadable text.
	 */
	public static Date toDate(String source) {
		if (StringUtils.isEmpty(source)) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATABASE_FORMAT, Locale.US).parse(source);
		} catch (ParseException e) {
			return null;
		}
	}
}
