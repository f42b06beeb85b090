package com.vellarex.calf.widget;

/**
 * AutoListView 的监听器：下拉刷新与滚动到底部加载更多，与 PullRefreshListener 同形
 */
public interface ListViewListener extends PullRefreshListener {
}
