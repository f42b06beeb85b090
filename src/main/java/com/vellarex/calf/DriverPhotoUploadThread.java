/*
 * Does the same upload as the car photo thread, but for AddDriverActivity: run sends the photo
 * description and order id with the file to the accessory upload URL and parses the JSON reply. On
 * status "0000" the first data entry goes into activity.accyValues, keyed by the server's
 * _order_id, and message 1 carries that id to the handler. Every other reply sends message 2 with
 * a failure text.
 */
package com.vellarex.calf;

import android.util.Log;

import com.vellarex.calf.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class DriverPhotoUploadThread extends Thread {
	final AddDriverActivity activity;
	private final String photoDesc;
	private final String orderId;
	private final String filePath;

	DriverPhotoUploadThread(AddDriverActivity activity, String photoDesc, String orderId, String filePath) {
		this.activity = activity;
		this.photoDesc = photoDesc;
		this.orderId = orderId;
		this.filePath = filePath;
	}
	
	@Override
	public final void run() {
		try {
			Map<String, String> mdata = new HashMap<String, String>();
			mdata.put("photo_desc", photoDesc);
			mdata.put("business", "");
			mdata.put("business_id", "");
			mdata.put("_order_id", orderId);
			Log.i("mdata", mdata.toString());
			String resp = HttpUploader.uploadFile(mdata, filePath,
					ServerConfig.accessoryUploadUrl);
			Log.i("result", resp);

			JSONObject jresp = new JSONObject(resp);
			if (jresp.has("statusCode")) {
				String statusCode = jresp.getString("statusCode");
				// This is read before the status check, so a reply without _order_id throws and
				// the catch reports it as a failure.
				String _order_id = jresp.getString("_order_id");
				if (statusCode.equals("0000")) {
					String accyv = (String) jresp.getJSONArray("data").get(0);
					activity.accyValues.put(_order_id, accyv);
					activity.handler.sendMessage(
							activity.handler.obtainMessage(1, _order_id));
				} else {
					activity.handler.sendMessage(
							activity.handler.obtainMessage(2, "上传图片失败！"));
				}

			} else {
				activity.handler.sendMessage(activity.handler.obtainMessage(2,
						"上传图片失败！"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			activity.handler.sendMessage(activity.handler.obtainMessage(2,
					"上传图片失败！"));
		}
	}
}
