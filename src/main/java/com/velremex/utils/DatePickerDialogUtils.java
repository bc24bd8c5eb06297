package com.velremex.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time pickers that write the picked value into a text view: dates as yyyy-MM-dd, times
 * as HH:mm (the forms the screens parse back).
 */
public final class DatePickerDialogUtils {

	private DatePickerDialogUtils() {
	}

	/**
	 * Receives the picked date as yyyy-MM-dd.
	 */
	public interface DateCallback {
		void callback(String date);
	}

	/**
	 * A date from today on, starting at date.
	 */
	public static void setFutureDateDialog(Context context, TextView view, Date date) {
		setFutureDateDialog(context, view, date, DateUtils.getCurrtentTimes());
	}

	/**
	 * A date from minDate on (from today when minDate is null), starting at date.
	 */
	public static void setFutureDateDialog(Context context, TextView view, Date date, Date minDate) {
		DatePickerDialog dialog = createDateDialog(context, view, date, null);
		Date min = minDate != null ? minDate : DateUtils.getCurrtentTimes();
		dialog.getDatePicker().setMinDate(startOfDay(min));
		dialog.show();
	}

	/**
	 * A date up to today (e.g. a birthday), starting at date; the callback gets it too.
	 */
	public static void setMaxDateDialog(Context context, TextView view, Date date, DateCallback callback) {
		DatePickerDialog dialog = createDateDialog(context, view, date, callback);
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		dialog.show();
	}

	/**
	 * A time of day, starting at the time of date.
	 */
	public static void setTimeDialog(Context context, final TextView view, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
				Calendar picked = Calendar.getInstance();
				picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
				picked.set(Calendar.MINUTE, minute);
				view.setText(DateUtils.toDateString(picked.getTime(), "HH:mm"));
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
	}

	private static DatePickerDialog createDateDialog(Context context, final TextView view, Date date,
			final DateCallback callback) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				picked.set(year, month, dayOfMonth);
				String text = DateUtils.toDateString(picked.getTime(), "yyyy-MM-dd");
				view.setText(text);
				if (callback != null) {
					callback.callback(text);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	private static long startOfDay(Date date) {
		return DateUtils.toDate(DateUtils.toDateString(date, "yyyy-MM-dd"), "yyyy-MM-dd").getTime();
	}
}
