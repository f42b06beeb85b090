/*
 * Fills the car info activity's driverList from the server reply. On statusCode "0000" the list is
 * cleared and each object in the data array is appended in order; any other code leaves it
 * unchanged. The loader is hidden after every success reply and on failure.
 */
package com.vellarex.calf;

import android.util.Log;

import com.vellarex.calf.util.EventReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DriverListLoadHandler extends EventReporter.Callback {
	final AddCarInfoActivity activity;
	DriverListLoadHandler(AddCarInfoActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		Log.i("onSuccess", response);
		try {
			JSONObject json = new JSONObject(response);
			String error_code = json.getString("statusCode");
			if (error_code.equals("0000")) {
				activity.driverList.clear();
				JSONArray dataArray = json.getJSONArray("data");
				JSONObject data = null;
				for (int i = 0; i < dataArray.length(); i++) {
					data = dataArray.getJSONObject(i);
					activity.driverList.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.hideLoading();
	}

	@Override
	public void onFailure(Throwable error) {
		Log.i("onFailure", error.toString());
		activity.hideLoading();
	}
}
