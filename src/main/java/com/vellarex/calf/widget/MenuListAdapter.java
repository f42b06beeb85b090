/*
 * Builds every popup row in code as a styled TextView and reuses convertView when it is one.
 */
package com.vellarex.calf.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * 弹出菜单的列表适配器：每项一行深色文字，不依赖主题颜色
 */
final class MenuListAdapter extends ArrayAdapter<String> {
	private final int padding;

	MenuListAdapter(Context context, String[] items) {
		// Resource id 0 is never inflated, because getView is overridden.
		super(context, 0, items);
		padding = (int) (12 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// Styling is applied only when a TextView is created; a reused view already carries it, so
		// only the text changes. The padding is 12 dp vertically and 24 dp horizontally.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(getContext());
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding(padding * 2, padding, padding * 2, padding);
		}
		textView.setText(getItem(position));
		return textView;
	}
}
