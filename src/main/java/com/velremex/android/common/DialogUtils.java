/*
 * Opens Android date and time pickers preset to a given date and writes the confirmed value into a
 * TextView through DateUtils.toDateString. Each dialog keeps one Calendar from calendarOf, which
 * the listeners change in place. Fields the picker does not show, such as seconds or the date in
 * the time-only picker, keep their starting values. setDateTimeDialog chains the two pickers, so
 * the time picker opens only after a date is set.
 */
package com.velremex.android.common;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velremex.android.api.util.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Pickers that start at a date and write the chosen value into a TextView, in the form the
 * screens read back: "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "HH:mm".
 */
public final class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * Calendar.getInstance starts at the current moment, so a null date presets the picker to now.
	 */
	private static Calendar calendarOf(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		return calendar;
	}

	private static void show(TextView view, Calendar calendar, String format) {
		view.setText(DateUtils.toDateString(calendar.getTime(), format));
	}

	public static void setDateDialog(Context context, final TextView view, Date date) {
		final Calendar calendar = calendarOf(date);
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				// The picker's month is zero-based, as Calendar expects, so it passes straight
				// through. For example, picking 5 March gives month 2 and shows "-03-05".
				calendar.set(year, month, day);
				show(view, calendar, "yyyy-MM-dd");
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	public static void setTimeDialog(Context context, final TextView view, Date date) {
		final Calendar calendar = calendarOf(date);
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker picker, int hour, int minute) {
				// HOUR_OF_DAY takes 0 to 23, which matches the 24-hour picker set by the final
				// true argument.
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				show(view, calendar, "HH:mm");
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
	}

	/**
	 * The date first, then the time of day.
	 */
	public static void setDateTimeDialog(final Context context, final TextView view, Date date) {
		final Calendar calendar = calendarOf(date);
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				calendar.set(year, month, day);
				// The time picker opens from inside the date callback. Cancelling the date
				// therefore asks for no time and leaves the view unchanged. The time picker starts
				// at the calendar's own time of day.
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker picker, int hour, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						// Only this last step writes the view, so the text never shows a date
						// without its time.
						show(view, calendar, "yyyy-MM-dd HH:mm");
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
