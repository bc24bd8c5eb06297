/*
 * Tests how DateUtils reads dates from the server, the database and the app's labels. It covers
 * epoch milliseconds and full, minute-precision and date-only strings, and unreadable text, which
 * gives null. It also checks that calendar days are counted rather than 24-hour spans, and that an
 * activity time of "00:00" falls on the current day.
 */
package com.velremex.android.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How v2 reads the dates of the server, the database and its own labels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

	@Test
	public void readsServerAndLabelDates() {
		// A string of digits is read as epoch milliseconds.
		assertEquals(1369908495000L, DateUtils.toDate("1369908495000").getTime());
		assertEquals("2013-05-22 03:06:46",
				DateUtils.toDateString(DateUtils.toDate("2013-05-22 03:06:46"), "yyyy-MM-dd HH:mm:ss"));
		// a time as the date-time dialog writes it
		assertEquals("2014-05-02 18:30", DateUtils.toDateString(DateUtils.toDate("2014-05-02 18:30")));
		// a birthday label holds only the date
		assertEquals("1990-03-04 00:00", DateUtils.toDateString(DateUtils.toDate("1990-03-04")));
		assertNull(DateUtils.toDate("明天"));
	}

	@Test
	public void daysBetweenCountsCalendarDays() {
		Date lateYesterday = DateUtils.toDate("2014-05-01 23:59:00");
		Date earlyToday = DateUtils.toDate("2014-05-02 00:01:00");
		// Two minutes apart across midnight still counts as 1 day, with the later date passed
		// first.
		assertEquals(1, DateUtils.getDaysBetween(earlyToday, lateYesterday));
		// Both times fall on the same calendar day, so the count is 0.
		assertEquals(0, DateUtils.getDaysBetween(lateYesterday, DateUtils.toDate("2014-05-01 00:00:00")));
	}

	@Test
	public void activityTimePlaceholderFallsOnToday() {
		// The expected text is built from today's date, so this check runs the same on any day.
		assertEquals(DateUtils.toDateString(new Date(), "yyyy-MM-dd") + " 00:00",
				DateUtils.toDateString(DateUtils.ActivityDateParse("00:00")));
		assertEquals("2014-05-02 18:30", DateUtils.toDateString(DateUtils.ActivityDateParse("2014-05-02 18:30")));
	}
}
