/*
 * Reloads MainActivity's car list or finishes the activity, depending on the broadcast's action.
 */
package com.vellarex.calf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 退出广播关闭首页；添加货物（取证保存）广播刷新车列表
 */
final class MainExitReceiver extends BroadcastReceiver {
	final MainActivity activity;

	MainExitReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any action other than add-goods, including a null action, finishes the activity.
		if ("com.vellarex.calf.addgoods".equals(intent.getAction())) {
			activity.reloadCarList();
		} else {
			activity.finish();
		}
	}
}
