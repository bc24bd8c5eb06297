package com.velremex.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * v1's date helpers: v2's plus the labels of v1's lists and schedules.
 */
public final class DateUtils extends com.velremex.android.api.util.DateUtils {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private DateUtils() {
	}

	/**
	 * How long ago, as in "5分钟前"; "" for no date.
	 */
	public static String autoTimeString(Date date) {
		return date == null ? "" : android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(),
				System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/**
	 * Time of day, as in "09:15".
	 */
	public static String getShortTime(Date date) {
		return toDateString(date, "HH:mm");
	}

	/**
	 * The date moved by the given days (negative: earlier), as v1's schedules count them (v2's
	 * addSub counts minutes); null for no date.
	 */
	public static Date addSub(Date date, int days) {
		return date == null ? null : countDate(date, Calendar.DATE, days);
	}

	/**
	 * The day of the week, as in "星期一".
	 */
	public static String getWeekOfDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
