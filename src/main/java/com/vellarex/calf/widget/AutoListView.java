/*
 * Extends ListView with two triggers that call the listener. dispatchTouchEvent watches each
 * gesture and asks for a refresh when the gesture began with the list at its top and ended more
 * than the pull distance lower. The scroll listener asks for more rows when scrolling stops with
 * the last row visible. Both paths share the refreshing and loading flags, so only one request
 * runs at a time, and the flags stay set until the owner reports completion.
 */
package com.vellarex.calf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 自动加载的列表：在顶部下拉后松开时刷新，滚动到最后一行停下时加载更多。
 * 加载结束后调用 {@link #onRefreshComplete()} / {@link #onLoadComplete()} 才能再次触发。
 */
public class AutoListView extends ListView {
	/** 下拉触发刷新的距离（dp） */
	private static final int PULL_DISTANCE_DP = 60;

	private ListViewListener listener;
	/** 正在刷新 */
	private boolean refreshing = false;
	/** 正在加载更多 */
	private boolean loading = false;
	/** 按下时列表在顶部 */
	private boolean pullArmed = false;
	/** 按下时的纵坐标 */
	private float downY;
	/** 下拉触发刷新的距离（像素） */
	private int pullDistance;

	public AutoListView(Context context) {
		super(context);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts the dp threshold to pixels once; for example, 60 dp at density 2.0 gives 120
		// px.
		pullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		setOnScrollListener(new EndScrollListener());
	}

	/**
	 * 设置刷新与加载更多的监听器
	 * @param listener 监听器
	 */
	public void setListViewListener(ListViewListener listener) {
		this.listener = listener;
	}

	/** 刷新结束 */
	public void onRefreshComplete() {
		refreshing = false;
	}

	/** 加载更多结束 */
	public void onLoadComplete() {
		loading = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// Arming happens only at ACTION_DOWN, so a drag that starts mid-list and scrolls up to
			// the top never triggers a refresh.
			pullArmed = isAtTop();
			break;
		case MotionEvent.ACTION_UP:
			// Compares the raw distance from press to release: with downY at 100 and a 120 px
			// threshold, releasing at 230 refreshes and releasing at 210 does not.
			if (pullArmed && ev.getY() - downY > pullDistance) {
				startRefresh();
			}
			pullArmed = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pullArmed = false;
			break;
		default:
			break;
		}
		// Touches are only observed here and are always passed on to super, so normal scrolling
		// and row clicks still work.
		return super.dispatchTouchEvent(ev);
	}

	/** 第一行完整显示（或列表为空）时算在顶部 */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		return getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop();
	}

	private void startRefresh() {
		// Either flag blocks both triggers, so a pull during a load, or a scroll stop during a
		// refresh, is dropped rather than queued.
		if (listener == null || refreshing || loading) {
			return;
		}
		refreshing = true;
		listener.refresh();
		// 监听器可能已清空数据，通知列表以免数据与列表行数不一致
		ListAdapter adapter = getAdapter();
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	private void startLoadMore() {
		if (listener == null || refreshing || loading) {
			return;
		}
		int count = getCount();
		// getCount includes header and footer rows, so the load starts only when the very last of
		// them is on screen; an empty list never loads more.
		if (count > 0 && getLastVisiblePosition() == count - 1) {
			loading = true;
			listener.loadMore();
		}
	}

	/**
	 * 滚动停止时若已到最后一行则加载更多
	 */
	private final class EndScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				startLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}
}
