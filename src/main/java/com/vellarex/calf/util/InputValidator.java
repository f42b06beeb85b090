/*
 * Static checks that each trim the input first. The pattern checks return false for null, while
 * isBlank returns true.
 */
package com.vellarex.calf.util;

import java.util.regex.Pattern;

/**
 * 输入检查：空白、手机号、数字、整数。
 */
public final class InputValidator {

	/** 中国大陆手机号：1 开头的 11 位数字 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/** 数字：可带小数部分，不带正负号 */
	private static final Pattern NUMERIC = Pattern.compile("^\\d+(\\.\\d+)?$");

	/** 整数：可带正负号 */
	private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");

	private InputValidator() {
	}

	/** 为 null 或去掉首尾空白后为空 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 是否为手机号（1 开头的 11 位数字，首尾空白不算） */
	public static boolean isPhoneNumber(String s) {
		// For example, "12345678901" passes, but "1234567890" fails with only 10 digits.
		return s != null && PHONE.matcher(s.trim()).matches();
	}

	/** 是否为数字（如 "12"、"12.5"；不带正负号） */
	public static boolean isNumeric(String s) {
		// ".5", "5." and "-5" all fail. \d matches only ASCII digits by default.
		return s != null && NUMERIC.matcher(s.trim()).matches();
	}

	/** 是否为整数（如 "12"、"-3"） */
	public static boolean isInteger(String s) {
		return s != null && INTEGER.matcher(s.trim()).matches();
	}
}
