/*
 * Builds a white ListView from a string-array resource inside a focusable PopupWindow, and shows
 * it either at the bottom of the window or below an anchor. Row clicks go through
 * MenuClickListener, which closes the popup before it forwards the position to the listener the
 * owner set. Handlers therefore always run after the menu has closed.
 */
package com.vellarex.calf.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vellarex.calf.R;

/**
 * 主界面弹出菜单：列出 R.array.main_menu 的各项，点击后关闭菜单并通知监听器所点位置
 */
public class ListPopupMenu {
	private final PopupWindow popupWindow;
	/** 菜单项点击监听器 */
	private AdapterView.OnItemClickListener menuListener;

	public ListPopupMenu(Context context) {
		this(context, R.array.main_menu, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/** 列出字符串数组 items 的菜单，宽 width */
	ListPopupMenu(Context context, int items, int width) {
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(new MenuListAdapter(context, context.getResources().getStringArray(items)));
		listView.setOnItemClickListener(new MenuClickListener());

		// Passing true for focusable lets the popup take focus, so the back key closes it.
		popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The background drawable pairs with setOutsideTouchable, because PopupWindow uses its
		// background to handle touches outside the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	public void setMenuListener(AdapterView.OnItemClickListener listener) {
		this.menuListener = listener;
	}

	/**
	 * 在界面底部显示菜单
	 * @param anchor 界面中的任一视图（用于取得窗口）
	 */
	public void show(View anchor) {
		// The isShowing guard keeps repeated taps from re-showing a popup that is already open.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/** 在 anchor 下方显示 */
	void showAsDropDown(View anchor) {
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
	 * 点击菜单项：先关闭菜单，再通知监听器
	 */
	private final class MenuClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dismiss();
			if (menuListener != null) {
				menuListener.onItemClick(parent, view, position, id);
			}
		}
	}
}
