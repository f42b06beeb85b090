package com.vellarex.calf;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DriverListLoadHandler extends com.a.a.a.a.f {
	final AddCarInfoActivity activity;
	DriverListLoadHandler(AddCarInfoActivity activity) {
    	this.activity = activity;
	}

	@Override
	public void a(String response) {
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
	public void a(Throwable error) {
		Log.i("onFailure", error.toString());
		activity.hideLoading();
	}
}
