/*
 * Finishes the splash activity on any received broadcast, without checking the intent's action or
 * extras.
 */
package com.vellarex.calf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SplashFinishReceiver extends BroadcastReceiver {
	final SplashActivity activity;

	SplashFinishReceiver(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        activity.finish();
	}
}
