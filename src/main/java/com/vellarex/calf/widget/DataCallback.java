package com.vellarex.calf.widget;

/**
 * 数据回调：收到服务器返回的文本
 */
public interface DataCallback {
	/**
	 * 收到数据
	 * @param obj 返回的文本（通常为 JSON）
	 */
	void onDataReceived(String obj);
}
