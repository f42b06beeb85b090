package com.vellarex.calf.util;

/**
 * 密码工具：估算密码强度。
 */
public final class PasswordUtils {

	private PasswordUtils() {
	}

	/**
	 * 密码强度分数 0-6：含数字、小写字母、大写字母、其他字符各加 1 分，长度不少于 8 位加 1 分，
	 * 不少于 12 位再加 1 分。UpdatePwdActivity 以 &gt;=5 为强，&gt;=3 为中，其余为弱。
	 * 例如 "123456" 为 1，"abc12345" 为 3，"Abc123!@" 为 5。
	 *
	 * @param password 密码，null 时为 0
	 */
	public static int getStrength(String password) {
		if (password == null || password.length() == 0) {
			return 0;
		}
		boolean digit = false;
		boolean lower = false;
		boolean upper = false;
		boolean other = false;
		for (int k = 0; k < password.length(); k++) {
			char c = password.charAt(k);
			if (c >= '0' && c <= '9') {
				digit = true;
			} else if (c >= 'a' && c <= 'z') {
				lower = true;
			} else if (c >= 'A' && c <= 'Z') {
				upper = true;
			} else {
				other = true;
			}
		}
		int score = 0;
		if (digit) {
			score++;
		}
		if (lower) {
			score++;
		}
		if (upper) {
			score++;
		}
		if (other) {
			score++;
		}
		if (password.length() >= 8) {
			score++;
		}
		if (password.length() >= 12) {
			score++;
		}
		return score;
	}
}
