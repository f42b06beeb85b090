package com.vellarex.calf.util;

import android.util.Log;

/**
 * 
 * @description 用来汇报事件
 * 
 */
public final class EventReporter {
	private static com.a.a.a.a.a client = new com.a.a.a.a.a();
	static{
		client.a();
	}
	/**
	 * 记事件
	 * 
	 * @param url 地址
	 * @param params 参数
	 * @param handler 回调
	 */
	public static void sendEvent(String url, com.a.a.a.a.i params, com.a.a.a.a.f handler) {
		Log.i("reporter", url+"    "+  (params == null? "" : params.toString() ) );
		client.a(url, params, handler);
	}

	/**
	 * 记事件
	 * 
	 * @param url 地址
	 * @param params 参数
	 * @param handler 回调
	 */
	public static void postEvent(String url, com.a.a.a.a.i params, com.a.a.a.a.f handler) {
		client.b(url, params, handler);
	}

}
