/*
 * 代替应用里混淆过的 HTTP 客户端（短名 com.a.a.a.a.*）的响应回调类；
 * 所有工作都交给真正的库 android-async-http 1.4.4 的 AsyncHttpResponseHandler。
 */
package com.a.a.a.a;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.Header;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * 响应回调。库的回调转到短名方法：
 * onStart -> {@link #b()}；onFinish 让 {@link a} 放开这个回调；
 * onSuccess(int, Header[], byte[]) -> {@link #a(int, Header[], byte[])}；
 * onFailure(int, Header[], byte[], Throwable) -> {@link #a(int, Header[], byte[], Throwable)}。
 * 短名方法的默认实现像库一样逐级往下传：
 * 字节 -> 文本 {@link #a(String)}；失败字节 -> {@link #a(Throwable, String)} -> {@link #a(Throwable)}。
 * 默认实现只调用更短的短名方法，从不回到库的方法，所以不会无限递归。
 */
public class f extends AsyncHttpResponseHandler {

	public f() {
		super();
	}

	/* ---------- 库的回调 -> 短名 ---------- */

	@Override
	public void onStart() {
		b();
	}

	/** 请求结束：不再需要留住这个回调 */
	@Override
	public void onFinish() {
		a.pending.remove(this);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		a(statusCode, headers, responseBody);
	}

	@Override
	public void onSuccess(String content) {
		a(content);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		a(statusCode, headers, responseBody, error);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		a(error, content);
	}

	@Override
	public void onFailure(Throwable error) {
		a(error);
	}

	/* ---------- 短名，默认实现逐级往下传 ---------- */

	/** 请求开始（onStart），默认什么也不做 */
	public void b() {
	}

	/** 本次请求的地址（getRequestURI） */
	public URI a() {
		return getRequestURI();
	}

	/** 成功，收到字节：按字符集转成文本后交给 {@link #a(String)} */
	public void a(int statusCode, Header[] headers, byte[] responseBody) {
		String text;
		try {
			text = responseBody == null ? null : new String(responseBody, getCharset());
		} catch (UnsupportedEncodingException e) {
			a(e, (String) null);
			return;
		}
		a(text);
	}

	/** 成功，收到文本（onSuccess(String)），默认什么也不做 */
	public void a(String content) {
	}

	/** 失败，收到字节：按字符集转成文本后交给 {@link #a(Throwable, String)} */
	public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		String text;
		try {
			text = responseBody == null ? null : new String(responseBody, getCharset());
		} catch (UnsupportedEncodingException e) {
			text = null;
		}
		a(error, text);
	}

	/** 失败，带响应文本（onFailure(Throwable, String)）：交给 {@link #a(Throwable)} */
	public void a(Throwable error, String content) {
		a(error);
	}

	/** 失败（onFailure(Throwable)），默认什么也不做 */
	public void a(Throwable error) {
	}
}
