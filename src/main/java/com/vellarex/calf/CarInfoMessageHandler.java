/*
 * Runs car info screen steps by message code. Code 2 hides the loader, sets or clears the photo
 * URL slots and shows msg.obj as a toast. Code 1 starts uploading the slot after the one named in
 * msg.obj.
 */
package com.vellarex.calf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;

final class CarInfoMessageHandler extends Handler {
	final AddCarInfoActivity activity;
	CarInfoMessageHandler(AddCarInfoActivity activity) {
    	this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			activity.hideLoading();
			if (activity.carId > 0) { // 已有车辆：恢复原图片地址
				try {
					String accy_license = activity.carInfo.getString("accy_license");
					String accy_front = activity.carInfo.getString("accy_front");
					String accy_back = activity.carInfo.getString("accy_back");
					String accy_left = activity.carInfo.getString("accy_left");
					// Slots 1 to 4 map to license, front, left and back, so slot 3 holds accy_left
					// and slot 4 holds accy_back.
					activity.photoUrls.put(String.valueOf(1), accy_license);
					activity.photoUrls.put(String.valueOf(2), accy_front);
					activity.photoUrls.put(String.valueOf(3), accy_left);
					activity.photoUrls.put(String.valueOf(4), accy_back);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A new car, with carId zero or less, starts with no stored photo URLs.
				activity.photoUrls.clear();
			}

			Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			// msg.obj must be a decimal string, e.g. "2" leads to uploading slot 3.
			String obj = (String) msg.obj;
			int index = Integer.valueOf(obj);
			activity.uploadPhoto(index + 1);
			break;
		}
	}
}
