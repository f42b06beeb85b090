/*
 * Finishes the picture preview activity on any broadcast it receives, ignoring the intent, so the
 * screen closes whenever that broadcast is sent.
 */
package com.vellarex.calf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PreviewFinishReceiver extends BroadcastReceiver {
	final PreviewPictureActivity activity;

	PreviewFinishReceiver(PreviewPictureActivity activity) {
    	this.activity = activity;
	}

    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
