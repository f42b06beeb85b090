/*
 * Finishes the evidence activity on any broadcast it receives, without reading the intent's action
 * or extras.
 */
package com.vellarex.calf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AddEvidenceFinishReceiver extends BroadcastReceiver {
	final AddCarEvidenceActivity activity;

	AddEvidenceFinishReceiver(AddCarEvidenceActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
