package com.vellarex.calf.util;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.loopj.android.http.RequestParams;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * @description 用来汇报事件
 * 
 */
public final class EventReporter {
	private static AsyncHttpClient client = new AsyncHttpClient();
	/** 已发出、还没结束的请求的回调，见 {@link Callback} */
	private static final Set<Callback> pending = Collections.synchronizedSet(new HashSet<Callback>());
	static{
		client.setSSLSocketFactory(MySSLSocketFactory.getFixedSocketFactory());
	}
	/**
	 * 记事件
	 * 
	 * @param url 地址
	 * @param params 参数
	 * @param handler 回调
	 */
	public static void sendEvent(String url, RequestParams params, Callback handler) {
		Log.i("reporter", url+"    "+  (params == null? "" : params.toString() ) );
		pending.add(handler);
		client.get(url, params, handler);
	}

	/**
	 * 记事件
	 * 
	 * @param url 地址
	 * @param params 参数
	 * @param handler 回调
	 */
	public static void postEvent(String url, RequestParams params, Callback handler) {
		pending.add(handler);
		client.post(url, params, handler);
	}

	/**
	 * 请求的回调。android-async-http 1.4.4 的 ResponderHandler 只弱引用回调，所以发出请求时
	 * 回调留在 pending 里，库调 onFinish 时才放开，免得回复送到主线程之前回调被 GC 收掉。
	 */
	public static class Callback extends AsyncHttpResponseHandler {
		@Override
		public void onFinish() {
			pending.remove(this);
		}
	}

}
