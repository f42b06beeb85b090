package com.vellarex.calf.widget;

/**
 * 列表刷新与加载更多的监听器
 */
public interface PullRefreshListener {
	/** 刷新：从头重新加载 */
	void refresh();

	/** 加载更多：请求下一批数据 */
	void loadMore();
}
