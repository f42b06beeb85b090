/*
 * Wraps a 160 dp wide ListPopupMenu of R.array.car_edit_menu that drops down under a button, and
 * turns its first two positions into refresh and loadMore calls on a PullRefreshListener. Only one
 * instance is held, in a static field, and it is rebuilt whenever a different activity asks for
 * it.
 */
package com.vellarex.calf.widget;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.vellarex.calf.R;

/**
 * 车列表编辑菜单：在按钮下方列出 R.array.car_edit_menu，
 * 第 0 项刷新列表，第 1 项加载更多
 */
public class CarEditDialog {
	/** 菜单项：刷新列表 */
	public static final int ITEM_REFRESH = 0;
	/** 菜单项：加载更多 */
	public static final int ITEM_LOAD_MORE = 1;

	private static CarEditDialog instance;

	private final Activity activity;
	private final ListPopupMenu menu;
	private PullRefreshListener listener;

	private CarEditDialog(Activity activity) {
		this.activity = activity;
		menu = new ListPopupMenu(activity, R.array.car_edit_menu,
				(int) (160 * activity.getResources().getDisplayMetrics().density));
		menu.setMenuListener(new EditItemClickListener());
	}

	/**
	 * 每个界面一个实例
	 */
	public static CarEditDialog getInstance(Activity activity) {
		// A rebuilt instance starts with no listener, so a screen should call setListener after
		// each getInstance.
		if (instance == null || instance.activity != activity) {
			instance = new CarEditDialog(activity);
		}
		return instance;
	}

	public void setListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 在按钮下方显示；删除模式（deleteMode）不改变菜单项
	 */
	public void show(View anchor, boolean deleteMode) {
		menu.showAsDropDown(anchor);
	}

	/** 菜单已先关闭，再按位置调用监听器 */
	private final class EditItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (listener == null) {
				return;
			}
			// Positions other than 0 and 1 do nothing.
			if (position == ITEM_REFRESH) {
				listener.refresh();
			} else if (position == ITEM_LOAD_MORE) {
				listener.loadMore();
			}
		}
	}
}
