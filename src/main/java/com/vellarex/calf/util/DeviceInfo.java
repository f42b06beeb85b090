/*
 * Collects device identifiers: the telephony device ID, a digit string built from Build fields and
 * the Android ID. getDeviceUniqueId joins the three and hashes them with MD5 into 32 uppercase hex
 * characters. getDeviceInfo builds a readable report that adds subscriber ID, model, brand, line
 * number and two values from /proc/cpuinfo. The telephony getters need the phone-state permission
 * on the platform.
 */
package com.vellarex.calf.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DeviceInfo {

	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	private String getImei() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// getDeviceId can return null on devices without telephony; concatenation later turns that
		// into the text "null".
		return tm.getDeviceId();
	}

	/** Return pseudo unique ID **/
	private static String getBuildFingerprint() {
		StringBuffer m_szDevIDShort = new StringBuffer("35");
		// Each Build field contributes only its length modulo 10, so 13 digits follow the fixed
		// "35" prefix, 15 characters in all. For example, a 7-character model name adds "7".
		m_szDevIDShort.append(Build.BOARD.length() % 10)
				.append(Build.BRAND.length() % 10)
				.append(Build.CPU_ABI.length() % 10)
				.append(Build.DEVICE.length() % 10)
				.append(Build.DISPLAY.length() % 10)
				.append(Build.HOST.length() % 10)
				.append(Build.ID.length() % 10)
				.append(Build.MANUFACTURER.length() % 10)
				.append(Build.MODEL.length() % 10)
				.append(Build.PRODUCT.length() % 10)
				.append(Build.TAGS.length() % 10)
				.append(Build.TYPE.length() % 10)
				.append(Build.USER.length() % 10);

		return m_szDevIDShort.toString();
	}

	/** No permission **/
	private String getAndroidId() {
		String m_szAndroidID = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		return m_szAndroidID;
	}

	/**
	 * 由IMEI、设备参数和Android ID生成MD5形式的设备唯一标识
	 * 
	 * @return 大写十六进制字符串
	 */
	public final String getDeviceUniqueId() {
		String m_szImei = getImei();
		String m_szDevIDShort = getBuildFingerprint();
		String m_szAndroidID = getAndroidId();
		// Concatenation turns any null part into "null", so a hash is still produced when a source
		// is missing.
		String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID;

		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// As many bytes as the string has characters are hashed; for the ASCII text built here the
		// two counts match.
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
		byte p_md5Data[] = m.digest();

		String m_szUniqueID = new String();
		for (int i = 0; i < p_md5Data.length; i++) {
			// Masking with 0xFF maps a negative byte into 0–255, and values up to 0xF get a
			// leading zero so each byte yields two hex digits. For example, 0x0A gives "0a" and -1
			// gives "ff", both uppercased later.
			int b = (0xFF & p_md5Data[i]);

			if (b <= 0xF)
				m_szUniqueID += "0";

			m_szUniqueID += Integer.toHexString(b);
		}
		m_szUniqueID = m_szUniqueID.toUpperCase();
		return m_szUniqueID;
	}

	/**
	 * 获取设备信息
	 * 
	 * @return 设备信息文本
	 */
	public final String getDeviceInfo() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = "";
		String imei = tm.getDeviceId();
		imsi = tm.getSubscriberId();
		// 手机型号
		String mtyb = android.os.Build.MODEL; 
		// 手机品牌
		String mtype = android.os.Build.BRAND;
		// 手机号码
		String numer = tm.getLine1Number();

		//cpu
		String[] m = getCpuInfo();

		String info = "手机IMEI号：" + imei
				+ " || 手机IESI号：" + imsi
				+ " || 手机型号：" + mtyb
				+ " || 手机品牌：" + mtype
				+ " || 手机号码：" + numer
				+ " || cpuinfo:" + m[0] + " || " + m[1];
		
		String m_szImei = getImei();
		String m_szDevIDShort = getBuildFingerprint();
		String m_szAndroidID = getAndroidId();
		
		// The identifier parts are read again and appended raw, so the report shows the same
		// inputs getDeviceUniqueId hashes.
		info += " || 设备标示 || " + " szImei | " + m_szImei + " m_szDevIDShort | " + m_szDevIDShort + " m_szAndroidID | " + m_szAndroidID;

		return info;
	}

	/**
	 * 读取CPU信息
	 * 
	 * @return 第一行从第三项起的内容，第二行的第三项
	 */
	private static String[] getCpuInfo() {

		String str1 = "/proc/cpuinfo";

		String str2 = "";

		String[] cpuInfo = { "", "" };

		String[] arrayOfString;

		try (BufferedReader localBufferedReader = new BufferedReader(
				new FileReader(str1), 8192)) {

			// Splits the first line on whitespace and joins tokens from the third on, each
			// followed by a space, dropping the label and colon. For example, "Key : a b c" gives
			// "a b c ".
			str2 = localBufferedReader.readLine();

			arrayOfString = str2.split("\\s+");

			for (int i = 2; i < arrayOfString.length; i++) {
				cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
			}

			str2 = localBufferedReader.readLine();

			arrayOfString = str2.split("\\s+");

			// Only the third token of the second line is kept, so "Key : value" gives "value". A
			// read failure leaves whatever was filled so far, at least two empty strings.
			cpuInfo[1] += arrayOfString[2];

		} catch (IOException e) {
		}

		Log.i("text", "cpuinfo:" + cpuInfo[0] + " " + cpuInfo[1]);

		return cpuInfo;
	}
}
