package com.vellarex.calf.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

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
	private final PopupWindow popupWindow;
	private PullRefreshListener listener;

	private CarEditDialog(Activity activity) {
		this.activity = activity;
		ListView listView = new ListView(activity);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MenuListAdapter(activity,
				activity.getResources().getStringArray(R.array.car_edit_menu)));
		listView.setOnItemClickListener(new EditItemClickListener());

		int width = (int) (160 * activity.getResources().getDisplayMetrics().density);
		popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * 取得该界面的菜单，每个界面一个
	 * @param activity 所在界面
	 * @return 菜单
	 */
	public static CarEditDialog getInstance(Activity activity) {
		if (instance == null || instance.activity != activity) {
			instance = new CarEditDialog(activity);
		}
		return instance;
	}

	/**
	 * 设置刷新与加载更多的监听器
	 * @param listener 监听器
	 */
	public void setListener(PullRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 在按钮下方显示菜单。删除模式下菜单相同：刷新后列表仍保持删除模式。
	 * @param anchor 按钮
	 * @param allSelected 车列表是否处于删除模式（不改变菜单）
	 */
	public void show(View anchor, boolean allSelected) {
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(anchor);
		}
	}

	/** 关闭菜单 */
	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 点击菜单项：关闭菜单后刷新或加载更多
	 */
	private final class EditItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dismiss();
			if (listener == null) {
				return;
			}
			if (position == ITEM_REFRESH) {
				listener.refresh();
			} else if (position == ITEM_LOAD_MORE) {
				listener.loadMore();
			}
		}
	}
}
