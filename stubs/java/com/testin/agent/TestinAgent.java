/*
 * 代替崩溃上报服务 Testin 的 SDK：这里不接任何服务，只是一个什么也不上报的替身。
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

/**
 * Testin 崩溃上报的替身：init 只记一条日志，不收集、不上报任何东西。
 */
public final class TestinAgent {

	private static final String TAG = "TestinAgent";

	/** 是否已经记过日志 */
	private static boolean logged;

	private TestinAgent() {
	}

	/**
	 * 初始化（替身：只在第一次调用时记一条日志）
	 *
	 * @param context 上下文
	 * @param appKey 应用 key
	 * @param channel 渠道
	 */
	public static synchronized void init(Context context, String appKey, String channel) {
		if (!logged) {
			logged = true;
			Log.i(TAG, "崩溃上报未接入（替身），channel=" + channel);
		}
	}
}
