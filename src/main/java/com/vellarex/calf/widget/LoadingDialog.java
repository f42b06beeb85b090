/*
 * A titleless Dialog whose spinner-and-text layout is built in code. Callers obtain it from
 * createDialog, may change its line with setMessageText, and then show or dismiss it like any
 * Dialog.
 */
package com.vellarex.calf.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框：一个转圈的进度条和一行提示文本，界面在代码中构建
 */
public class LoadingDialog extends Dialog {
	/** 默认提示文本 */
	public static final String DEFAULT_MESSAGE = "加载中...";

	/** 提示文本 */
	private final TextView messageView;

	private LoadingDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final float density = context.getResources().getDisplayMetrics().density;
		// 16 dp (48 px at density 3.0) is used for the outer padding and for the gap between the
		// spinner and the text.
		final int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.WHITE);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		messageView = new TextView(context);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(16);
		messageView.setText(DEFAULT_MESSAGE);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = padding;
		layout.addView(messageView, textParams);

		setContentView(layout);
		Window window = getWindow();
		if (window != null) {
			// The transparent window background leaves only the white layout visible, without the
			// theme's dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// Outside taps are ignored, but the back key can still cancel the dialog because
		// setCancelable is left unchanged.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 创建加载框
	 * @param context 所在界面
	 * @return 加载框
	 */
	public static LoadingDialog createDialog(Context context) {
		return new LoadingDialog(context);
	}

	/**
	 * 设置提示文本，为空时显示默认文本
	 * @param message 提示文本
	 */
	public void setMessageText(String message) {
		// Null and "" both restore the default, so a caller with no message never shows a blank
		// line.
		if (message == null || message.length() == 0) {
			messageView.setText(DEFAULT_MESSAGE);
		} else {
			messageView.setText(message);
		}
	}
}
