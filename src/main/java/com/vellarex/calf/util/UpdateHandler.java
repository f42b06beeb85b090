/*
 * Handler owned by UpdateManager. Any message it receives closes the progress dialog and shows a
 * failure toast, whatever its what value.
 */
package com.vellarex.calf.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

/** 更新处理程序 */
final class UpdateHandler extends Handler {
	/** 管理器 */
	final UpdateManager owner;
	
	/** 
	 * @param owner 管理器 
	 */
	UpdateHandler(UpdateManager owner) {
		this.owner = owner;
	}
	
	/**
	 * 处理信息：下载线程在下载失败时发来，关闭进度框并提示
	 * 
	 * @param msg 消息
	 */
	@Override
	public final void handleMessage(Message msg) {
		Log.i("tag", msg.what + "msg");
		owner.progressDialog.cancel();
		Toast.makeText(owner.activity, "下载失败，请稍后重试", Toast.LENGTH_LONG).show();
	}
}
