/*
 * Handles the save-car reply for the car info screen. statusCode "0000" sets FRESH_CAR_LIST in the
 * system_config preferences, shows a success toast and finishes the activity. Any other code shows
 * a failure toast. The loader is hidden after a success reply and after a network failure, which
 * also shows the error text.
 */
package com.vellarex.calf;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

final class SaveCarInfoHandler extends EventReporter.Callback {
	final AddCarInfoActivity activity;
	SaveCarInfoHandler(AddCarInfoActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		Log.i("onSuccess", response);
		try {
			JSONObject json = new JSONObject(response);
			String error_code = json.getString("statusCode");
			if (error_code.equals("0000")) {
				// commit writes the flag at once, so a screen that reads FRESH_CAR_LIST after this
				// activity finishes sees it set.
				SharedPreferences preferences = activity.getSharedPreferences("system_config", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("FRESH_CAR_LIST", true);
				editor.commit();

				Toast.makeText(activity, "保存车辆信息成功！", Toast.LENGTH_SHORT).show();
				activity.finish();

			} else {
				Toast.makeText(activity, "保存车辆信息失败!", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.hideLoading();
	}

	@Override
	public void onFailure(Throwable error) {
		Log.i("onFailure", error.toString());
		Toast.makeText(activity, "保存司机信息失败：" + error.toString(), Toast.LENGTH_SHORT).show();
		activity.hideLoading();
	}
}
