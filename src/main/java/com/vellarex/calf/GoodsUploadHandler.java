/*
 * Main-thread handler for AddGoodsActivity's image-upload messages.
 */
package com.vellarex.calf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class GoodsUploadHandler extends Handler {
	final AddGoodsActivity activity;
	GoodsUploadHandler(AddGoodsActivity target) { activity = target; }

	@Override
	public final void handleMessage(Message msg) {
    	switch(msg.what) {
    	// Only what == -1 is handled: it hides the loading view and toasts an upload failure;
    	// every other code is ignored.
    	case -1 :
    		activity.hideLoading();
    		Toast.makeText(activity.getApplication(), "上传图片失败", Toast.LENGTH_SHORT).show();
    		return;
    	}
	}
}
