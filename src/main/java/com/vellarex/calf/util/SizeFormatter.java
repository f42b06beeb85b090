package com.vellarex.calf.util;

import java.util.Locale;

/**
 * 大小格式化：把字节数写成便于阅读的文字，如 "512B"、"512KB"、"1.50MB"。
 */
public final class SizeFormatter {

	private static final long KB = 1024L;
	private static final long MB = KB * 1024L;
	private static final long GB = MB * 1024L;

	private SizeFormatter() {
	}

	/**
	 * 格式化字节数：不足 1KB 写 B，不足 1MB 写整数 KB，不足 1GB 写两位小数 MB，否则两位小数 GB；
	 * 负数（长度未知）写 "未知"。
	 *
	 * @param size 字节数
	 */
	public static String formatSize(long size) {
		if (size < 0) {
			return "未知";
		}
		if (size < KB) {
			return size + "B";
		}
		if (size < MB) {
			return (size / KB) + "KB";
		}
		if (size < GB) {
			return String.format(Locale.US, "%.2fMB", size / (double) MB);
		}
		return String.format(Locale.US, "%.2fGB", size / (double) GB);
	}
}
