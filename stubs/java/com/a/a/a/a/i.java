/*
 * 代替应用里混淆过的 HTTP 客户端（短名 com.a.a.a.a.*）的请求参数类；
 * 所有工作都交给真正的库 android-async-http 1.4.4 的 RequestParams。
 */
package com.a.a.a.a;

import com.loopj.android.http.RequestParams;

/**
 * 请求参数：{@link #a(String, Object)} 即 RequestParams.put。
 */
public class i extends RequestParams {

	public i() {
		super();
	}

	/**
	 * 放入一个参数。字符串与其他对象按 toString() 作文本参数；File 与 InputStream 作上传内容；
	 * key 或 value 为 null 时不放（与库的 put(String, String) 一致）。
	 *
	 * @param key 参数名
	 * @param value 参数值
	 */
	public void a(String key, Object value) {
		if (value != null) {
			put(key, value.toString());
		}
	}
}
