/*
 * Entry point of the update flow: showUpdateDialog shows a non-cancelable prompt whose update
 * button starts the download. The manager holds the activity, the handler and the progress dialog
 * that the listener, download thread and runnables share.
 */
package com.vellarex.calf.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;

/** 更新管理器 */
public final class UpdateManager {
	/** 标签 */
	private final String tag = "MarsAppUpdate";
	
	/** 上下文 */
	Activity activity = null;
	
	/** 处理程序 */
	Handler handler = new UpdateHandler(this);

	/** 下载进度条 */
	protected ProgressDialog progressDialog;
	
	/** 
	 * @param context 上下文 
	 */
	public UpdateManager(Activity context) {
		this.activity = context;
	}

	/**
	 * 显示更新对话框
	 * 
	 * @param strUrl 地址
	 * @param strSDPath 路径
	 * @param strFileName 文件名
	 */
	public final void showUpdateDialog(String strUrl, String strSDPath, String strFileName) {
		Dialog dialog = new AlertDialog.Builder(activity)
		.setTitle("软件更新")
		.setMessage("发现新版本，请更新！")
		.setPositiveButton("更新", new DownloadClickListener(this, strUrl, strSDPath, strFileName))
		.create();
		// With no negative button and no cancel or outside touch, the prompt can be left only
		// through the update button.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
