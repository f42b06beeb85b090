/*
 * On a message with what 1, starts LoginActivity with a "flag" extra of "1" and finishes the
 * splash screen. Other message codes are ignored. Exceptions during the switch are only logged.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class SplashNavigateHandler extends Handler {

	final SplashActivity activity;

	SplashNavigateHandler(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			try {
				Log.i("新信息", "开始接收");
				Intent loginIntent = new Intent(activity, LoginActivity.class);
				Bundle newBundle = new Bundle();
				newBundle.putString("flag", "1");
				loginIntent.putExtras(newBundle);
				activity.startActivity(loginIntent);
				activity.finish();

			} catch (Exception e) {
				e.printStackTrace();
				Log.i("新信息", e.toString());
			}

		}
	}

}
