/*
 * 代替应用里混淆过的 HTTP 客户端（短名 com.a.a.a.a.*）的客户端类；
 * 所有工作都交给真正的库 android-async-http 1.4.4 的 AsyncHttpClient。
 */
package com.a.a.a.a;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.MySSLSocketFactory;

/**
 * 异步 HTTP 客户端：{@link #a(String, i, f)} 为 GET，{@link #b(String, i, f)} 为 POST，
 * {@link #a()} 接受后台的自签名证书。
 */
public class a {

	/** 真正发请求的客户端 */
	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 已发出、库还没调 onFinish 的回调。库的 ResponderHandler 只弱引用回调，
	 * 这里留住它们，免得回复送到主线程之前回调被 GC 收掉；{@link f#onFinish()} 移除。
	 */
	static final Set<f> pending = Collections.synchronizedSet(new HashSet<f>());

	public a() {
	}

	/** 接受任何证书与主机名（后台用自签名证书） */
	public void a() {
		client.setSSLSocketFactory(MySSLSocketFactory.getFixedSocketFactory());
	}

	/**
	 * GET 请求
	 *
	 * @param url 地址
	 * @param params 参数，可为 null
	 * @param handler 回调
	 */
	public void a(String url, i params, f handler) {
		pending.add(handler);
		client.get(url, params, handler);
	}

	/**
	 * POST 请求
	 *
	 * @param url 地址
	 * @param params 参数，可为 null
	 * @param handler 回调
	 */
	public void b(String url, i params, f handler) {
		pending.add(handler);
		client.post(url, params, handler);
	}
}
