/*
 * Opens a DatePickerDialog seeded from a Calendar the caller owns. The inner listener writes the
 * picked day back into that same Calendar and formats it into the text view, so the caller reads
 * the choice from its own object.
 */
package com.vellarex.calf.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.TextView;

import com.vellarex.calf.util.DateUtils;

import java.util.Calendar;

/**
 * 日期选择：弹出系统日期对话框，选中后写入 Calendar 并以 yyyy-MM-dd 显示在文本框中
 */
public final class DatePicker {

	private DatePicker() {
	}

	/**
	 * 弹出日期选择对话框
	 * @param context 所在界面
	 * @param calendar 初始日期，选中后写入它
	 * @param dateView 显示日期的文本框（EditText 也可）
	 * @param notAfterToday 为 true 时不能选择今天以后的日期
	 */
	public static void show(Context context, Calendar calendar, TextView dateView, boolean notAfterToday) {
		DatePickerDialog dialog = new DatePickerDialog(context, new DateSetListener(calendar, dateView),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		if (notAfterToday) {
			// Caps the picker at the current moment, so today stays selectable and every later day
			// is disabled.
			dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		}
		dialog.show();
	}

	/**
	 * 选中日期后写入 Calendar 与文本框
	 */
	private static final class DateSetListener implements DatePickerDialog.OnDateSetListener {
		private final Calendar calendar;
		private final TextView dateView;

		DateSetListener(Calendar calendar, TextView dateView) {
			this.calendar = calendar;
			this.dateView = dateView;
		}

		@Override
		public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
			// The month arrives zero-based from the dialog and is stored as it is, which matches
			// Calendar.MONTH; the Calendar's time-of-day fields are left unchanged.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			dateView.setText(DateUtils.formatDate(calendar.getTime(), DateUtils.dateFormat));
		}
	}
}
