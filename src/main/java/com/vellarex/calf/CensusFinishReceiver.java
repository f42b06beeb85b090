/*
 * Broadcast receiver that closes the CensusActivity it was built for as soon as any broadcast it
 * is registered for arrives.
 */
package com.vellarex.calf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CensusFinishReceiver extends BroadcastReceiver {
	final CensusActivity activity;
	CensusFinishReceiver(CensusActivity target) {activity = target;}
	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();			
	}
}
