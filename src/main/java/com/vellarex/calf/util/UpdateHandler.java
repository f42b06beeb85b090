package com.vellarex.calf.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
	 * 处理信息
	 * 
	 * @param msg 消息
	 */
	@Override
	public final void handleMessage(Message msg) {
		Log.i("tag", msg.what + "msg");
	}
}
