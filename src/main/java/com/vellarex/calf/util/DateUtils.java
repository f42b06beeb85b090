/*
 * Shares SimpleDateFormat instances for common date and time patterns, plus a two-decimal number
 * format. Two helpers format or parse with a given pattern and turn failure into a null result
 * with a printed stack trace instead of an exception.
 */
package com.vellarex.calf.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式工具
 */
public final class DateUtils {
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static SimpleDateFormat dateMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	
	public static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
	
	public static SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
	
	public static SimpleDateFormat compactYearMonthFormat = new SimpleDateFormat("yyyyMM");

	public static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM");

	/**
	 * EEE gives the abbreviated weekday name in the default locale.
	 */
	public static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");

	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
	
	public static SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss");
	
	/**
	 * Always prints two decimals and at least one integer digit, with no grouping. For example, 5
	 * becomes 5.00, 0.5 becomes 0.50 and 1234.5 becomes 1234.50.
	 */
	public static DecimalFormat decimalFormat = new DecimalFormat("##0.00");

	/**
	 * 格式化日期
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String formatDate(Date date, SimpleDateFormat format) {
		String dateString = null;
		try {
			// Every exception, a null date included, is caught, so callers must check for a null
			// return.
			dateString = format.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 解析日期
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static Date parseDate(String date, SimpleDateFormat format) {
		Date result = null;
		try {
			// Only ParseException is caught, so a null string still throws. Parsing starts at the
			// beginning and ignores trailing text, and the default lenient mode rolls an
			// out-of-range month or day into the next unit instead of failing.
			result = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private static final SimpleDateFormat dateTimeFormatPrivate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static final SimpleDateFormat dateFormatPrivate = new SimpleDateFormat("yyyy-MM-dd");
	
	private static final SimpleDateFormat timeFormatPrivate = new SimpleDateFormat("HH:mm:ss");
}
