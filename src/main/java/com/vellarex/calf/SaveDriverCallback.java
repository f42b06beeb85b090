/*
 * Handles the server reply to saving a driver in AddDriverActivity. A "0000" status flags the
 * driver list for refresh, toasts success and finishes the activity; another status toasts
 * failure. A network failure toasts the error text, and every path hides the loading view.
 */
package com.vellarex.calf;

import android.util.Log;
import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

final class SaveDriverCallback extends EventReporter.Callback {
	final AddDriverActivity activity;
	SaveDriverCallback(AddDriverActivity target) { this.activity = target; }
	
	@Override
	public final void onSuccess(String s) {
		Log.i("onSuccess",s); 
		try {
			JSONObject data = new JSONObject(s);
			// A reply with no statusCode makes getString throw JSONException; it is caught, no
			// toast is shown, and the loading view is still hidden below.
			if (data.getString("statusCode").equals("0000")) {
				SettingsStore.setFreshDriverList(true, activity);
				Toast.makeText(activity,"保存司机信息成功！",Toast.LENGTH_SHORT).show();
				activity.finish();
			} else {
				Toast.makeText(activity,"保存司机信息失败!",Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.hideLoading();
	}

	@Override
	public final void onFailure(Throwable e) {
		Log.i("onFailure",e.toString());   
		Toast.makeText(activity,"保存司机信息失败："+e.toString(),Toast.LENGTH_SHORT).show();
		activity.hideLoading();
	}
}
