/*
 * Broadcast receiver that finishes its AddGoodsActivity whenever a broadcast it is registered for
 * arrives.
 */
package com.vellarex.calf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GoodsFinishReceiver extends BroadcastReceiver {
	final AddGoodsActivity activity;
    GoodsFinishReceiver(AddGoodsActivity target) {activity = target;}
    
	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.finish();
	}
	
}
