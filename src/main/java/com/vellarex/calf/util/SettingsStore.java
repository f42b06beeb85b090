/*
 * Keeps the login fields, the login reply's user JSON, two flags and the picture limits in one
 * private SharedPreferences file, which every method opens through prefs(). Each writer commits
 * before returning. The picture getters fall back to the class defaults when their key has never
 * been written. getUserInfo turns an absent, empty or unparsable entry into an empty JSONObject,
 * so callers can read fields without a null check.
 */
package com.vellarex.calf.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置存储：读写 SharedPreferences "system_config" 里的登录信息、用户信息与图片限制。
 */
public final class SettingsStore {

	/** 配置文件名 */
	public static final String PREFS_NAME = "system_config";

	/** 用户信息（登录返回的 JSON） */
	private static final String KEY_USER_INFO = "user_info";

	/** 图片最大高度的默认值（像素） */
	public static final float DEFAULT_PIC_MAX_HEIGHT = 1280f;

	/** 图片最大宽度的默认值（像素） */
	public static final float DEFAULT_PIC_MAX_WIDTH = 1280f;

	/** 图片压缩质量的默认值（0-100） */
	public static final int DEFAULT_PIC_QUALITY = 80;

	private SettingsStore() {
	}

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app; every method passes the same
		// name, so all of them share one store.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录信息，键与 LoginActivity.onResume 读的一致
	 *
	 * @param userName 用户名
	 * @param password 密码（不记住时为 ""）
	 * @param remember 是否记住密码，"1" 或 "0"
	 * @param autoLogin 是否自动登录，"1" 或 "0"
	 * @param context 上下文
	 */
	public static void saveLogin(String userName, String password, String remember, String autoLogin,
			Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.putString("UserName", userName);
		editor.putString("PassWord", password);
		editor.putString("Remember", remember);
		editor.putString("AutoLogin", autoLogin);
		// commit() writes synchronously, so a screen that reads these keys right afterwards, for
		// example in onResume, already sees the new values.
		editor.commit();
	}

	/** 保存用户信息（登录返回的 JSON） */
	public static void saveUserInfo(Context context, JSONObject userInfo) {
		SharedPreferences.Editor editor = prefs(context).edit();
		// A null object is stored as "", which getUserInfo reads back as an empty JSONObject
		// rather than failing.
		editor.putString(KEY_USER_INFO, userInfo == null ? "" : userInfo.toString());
		editor.commit();
	}

	/** 取用户信息；没有保存过或无法解析时返回空的 JSONObject */
	public static JSONObject getUserInfo(Context context) {
		// The "" default sends a fresh install down the same empty-object path as a cleared entry.
		String text = prefs(context).getString(KEY_USER_INFO, "");
		if (text == null || text.length() == 0) {
			return new JSONObject();
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			Log.w("SettingsStore", "用户信息无法解析", e);
			return new JSONObject();
		}
	}

	/** 保存"精确"查询设置（键 "jingque"） */
	public static void setJingQue(boolean jingque, Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.putBoolean("jingque", jingque);
		editor.commit();
	}

	/** 标记是否需要刷新司机列表（键 "FRESH_DRIVER_LIST"，AddCarInfoActivity.onResume 读） */
	public static void setFreshDriverList(boolean fresh, Context context) {
		SharedPreferences.Editor editor = prefs(context).edit();
		editor.putBoolean("FRESH_DRIVER_LIST", fresh);
		editor.commit();
	}

	/** 图片最大高度（"pic_max_height"，登录时由服务器设置） */
	public static float getPicMaxHeight(Context context) {
		// The stored value must have been written as a float, because SharedPreferences throws
		// ClassCastException for a key of another type; the quality key must likewise be an int.
		return prefs(context).getFloat("pic_max_height", DEFAULT_PIC_MAX_HEIGHT);
	}

	/** 图片最大宽度（"pic_max_width"，登录时由服务器设置） */
	public static float getPicMaxWidth(Context context) {
		return prefs(context).getFloat("pic_max_width", DEFAULT_PIC_MAX_WIDTH);
	}

	/** 图片压缩质量（"pic_max_quality"，登录时由服务器设置） */
	public static int getPicQuality(Context context) {
		return prefs(context).getInt("pic_max_quality", DEFAULT_PIC_QUALITY);
	}
}
