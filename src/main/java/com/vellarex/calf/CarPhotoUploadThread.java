/*
 * Uploads one car photo off the main thread and reports the result to AddCarInfoActivity's
 * handler. run sends the description and order id as text fields, together with the file, through
 * HttpUploader, then parses the JSON reply. On status "0000" it stores the first data entry in
 * activity.photoUrls under the _order_id the server echoes back, and sends message 1 carrying that
 * id. Any other status, a missing status or an unparseable reply sends message 2 with a failure
 * text.
 */
package com.vellarex.calf;

import android.os.Message;
import android.util.Log;

import com.vellarex.calf.util.HttpUploader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CarPhotoUploadThread extends Thread {

    final AddCarInfoActivity activity;
    private final String description;
    private final String filePath;
    private final String orderId;

	CarPhotoUploadThread(AddCarInfoActivity activity, String description, String orderId, String filePath) {
        this.activity = activity;
		this.description = description;
		this.orderId = orderId;
		this.filePath = filePath;
	}

	public void run() {
		try {
			Map<String, String> textMap = new HashMap<String, String>();
			textMap.put("photo_desc", description);
			textMap.put("business", "");
			textMap.put("business_id", "");
			textMap.put("_order_id", orderId);

			Log.i("mdata", textMap.toString());
			String result = HttpUploader.uploadFile(textMap, filePath, ServerConfig.accessoryUploadUrl);
			Log.i("result", result);
			// HttpUploader returns "" when the file is missing or the network fails. Parsing ""
			// throws, so those cases also end in message 2.
			JSONObject resultJson = new JSONObject(result);
			if (resultJson.has("statusCode")) {
				String resultCode = resultJson.getString("statusCode");
				String _order_id = resultJson.getString("_order_id");
				if (resultCode.equals("0000")) {
					JSONArray array = resultJson.getJSONArray("data");
					String fileUrl = (String)array.get(0);
					activity.photoUrls.put(_order_id, fileUrl);
					Message message = activity.handler.obtainMessage(1, _order_id);
					activity.handler.sendMessage(message);
				} else {
					Message message = activity.handler.obtainMessage(2, "上传图片失败！");
					activity.handler.sendMessage(message);
                }
			} else {
				Message message = activity.handler.obtainMessage(2, "上传图片失败！");
				activity.handler.sendMessage(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Message message = activity.handler.obtainMessage(2, "上传图片失败！");
			activity.handler.sendMessage(message);
		}
	}
}
