package com.velremex.android.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * v2's date helpers. toDate(String) reads what the server sends (epoch milliseconds or
 * yyyy-MM-dd HH:mm:ss), what the database stores, what the date-time dialog writes (yyyy-MM-dd
 * HH:mm) and the bare yyyy-MM-dd of the date labels.
 */
public class DateUtils extends com.velremex.android.lib.db.common.DateUtils {

	/** How the screens show a date and time, and how the date-time dialog writes it. */
	private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String TIME_FORMAT = "HH:mm";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	protected DateUtils() {
	}

	/**
	 * Milliseconds since 1970 (as in "gooff":1369908495000), yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm or
	 * yyyy-MM-dd;
	 * null for empty or unreadable text.
	 */
	public static Date toDate(String source) {
		if (com.velremex.android.lib.db.common.NumberUtils.isPositiveInteger(source)) {
			return toDate(Long.parseLong(source));
		}
		Date date = com.velremex.android.lib.db.common.DateUtils.toDate(source);
		date = date != null ? date : toDate(source, DEFAULT_FORMAT);
		return date != null ? date : toDate(source, DATE_FORMAT);
	}

	/**
	 * The text read with the given pattern; null for empty or unreadable text.
	 */
	public static Date toDate(String source, String pattern) {
		if (StringUtils.isEmpty(source)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(source);
		} catch (ParseException e) {
			return null;
		}
	}

	public static Date toDate(long milliseconds) {
		return new Date(milliseconds);
	}

	/**
	 * The date as yyyy-MM-dd HH:mm.
	 */
	public static String toDateString(Date date) {
		return toDateString(date, DEFAULT_FORMAT);
	}

	/**
	 * The date in the given pattern; "" for no date.
	 */
	public static String toDateString(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The time of a group activity as its time label holds it: yyyy-MM-dd HH:mm, or a bare HH:mm
	 * (the label's "00:00" before a time is picked), which falls on today.
	 */
	public static Date ActivityDateParse(String time) {
		Date date = toDate(time, DEFAULT_FORMAT);
		if (date == null && time != null && time.length() == TIME_FORMAT.length()) {
			date = toDate(toDateString(new Date(), DATE_FORMAT) + " " + time, DEFAULT_FORMAT);
		}
		return date;
	}

	public static Date getCurrtentTimes() {
		return new Date();
	}

	/**
	 * The date moved by amount units of the Calendar field.
	 */
	public static Date countDate(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/**
	 * The date moved by the given minutes (negative: earlier), e.g. a reminder before a start.
	 */
	public static Date addSub(Date date, int minutes) {
		return countDate(date, Calendar.MINUTE, minutes);
	}

	/**
	 * Milliseconds from the second date to the first (first minus second).
	 */
	public static long compare(Date first, Date second) {
		return first.getTime() - second.getTime();
	}

	/**
	 * Calendar days from the second date to the first: 1 for yesterday 23:59 seen today 00:01.
	 */
	public static long getDaysBetween(Date first, Date second) {
		return Math.round((startOfDay(first) - startOfDay(second)) / (double) DAY_MILLIS);
	}

	private static long startOfDay(Date date) {
		return toDate(toDateString(date, DATE_FORMAT), DATE_FORMAT).getTime();
	}

	public static int getCurrentYear() {
		return getYear(new Date());
	}

	public static int getYear(Date date) {
		return get(date, Calendar.YEAR);
	}

	/**
	 * The month from 1 (January) to 12.
	 */
	public static int getMonth(Date date) {
		return get(date, Calendar.MONTH) + 1;
	}

	public static int getDay(Date date) {
		return get(date, Calendar.DAY_OF_MONTH);
	}

	private static int get(Date date, int field) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(field);
	}
}
