/*
 * Positive-button handler of the update prompt. On click it opens a non-cancelable spinner dialog
 * on the manager's activity and stores it in the manager. The progress, install and failure steps
 * then update or close that dialog. Finally it starts a DownloadThread with the URL, directory and
 * file name it was built with.
 */
package com.vellarex.calf.util;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/**  下载点击监听器 */
final class DownloadClickListener implements android.content.DialogInterface.OnClickListener {
	/** 管理器 */
	final UpdateManager owner;
	
	/** 地址 */
	private final String url;
	
	/** 路径 */
	private final String savePath;
	
	/** 名称 */
	private final String fileName;
	
	/** 
	 * @param owner 管理器 
	 */
	DownloadClickListener(UpdateManager owner, String url, String savePath, String fileName) {
		this.owner = owner;
		this.url = url;
		this.savePath = savePath;
		this.fileName = fileName;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// The dialog must be stored in the manager before the thread starts, since the posted
		// runnables and the handler reach it only through owner.progressDialog.
		owner.progressDialog = new ProgressDialog(owner.activity);
		owner.progressDialog.setTitle("正在下载");
		owner.progressDialog.setMessage("请稍候...");
		owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		owner.progressDialog.show();
        owner.progressDialog.setCancelable(false);
        owner.progressDialog.setCanceledOnTouchOutside(false);

		new DownloadThread(owner, url, savePath, fileName).start();
	}
}
