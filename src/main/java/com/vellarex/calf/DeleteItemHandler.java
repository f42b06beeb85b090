/*
 * Handles the reply to a car deletion request. Success hides the loader and, only when the JSON
 * has statusCode "0000", removes the car at the saved position from carData and refreshes the
 * adapter. An HTTP failure hides the loader and shows a toast.
 */
package com.vellarex.calf;

import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class DeleteItemHandler extends EventReporter.Callback {

	/**
	 * Index into carData taken when the request was sent; the list must not have changed before
	 * the reply, or a different entry is removed.
	 */
	private final int position;
	final DeleteCarDialogListener holder;

	DeleteItemHandler(DeleteCarDialogListener holder ,int position) {
        this.holder = holder;
        this.position = position;
    }


	@Override
	public void onSuccess(String response) {
		holder.activity.hideLoading();
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("statusCode")) {
				if (json.getString("statusCode").equals("0000")) {
					holder.activity.carData.remove(position);
					holder.activity.carAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onSuccess(response);
	}


	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
		super.onFailure(statusCode, headers, body, error);
		holder.activity.hideLoading();
		Toast.makeText(holder.activity.getApplicationContext(), "删除数据失败", Toast.LENGTH_SHORT).show();
	}
}
