/*
 * Handles the reply to a census query for CensusActivity. On a reply whose statusCode is "0000",
 * it resets the activity's deals list, has the activity parse the JSON, refresh its totals and
 * invalidate the list adapter. Success and failure both re-enable the query button and hide the
 * loading view, and failure also shows a toast.
 */
package com.vellarex.calf;

import android.util.Log;
import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

final class CensusLoadCallback extends EventReporter.Callback {

	final CensusActivity activity;
	CensusLoadCallback( CensusActivity target ) {activity = target;}

	@Override
	public final void onStart() {
		Log.i("onStart", getRequestURI().toString());
		super.onStart();
	}

	@Override
	public final void onSuccess(String content) {
		// The button is re-enabled first, so the user can query again even when parsing below
		// fails.
		activity.queryButton.setEnabled(true);
		Log.i("onSuccess", content);
		JSONObject json = null ;
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// json stays null when the body is not valid JSON, so a malformed reply skips straight to
		// hiding the loading view.
		if (json != null && json.has("statusCode") && !json.isNull("statusCode")) {

			try {
				if (json.getString("statusCode").equals("0000")) {

					// The list is created or emptied first, so parseCensusData is always called
					// with an empty, non-null deals list.
					if(activity.deals == null)
						activity.deals = new ArrayList<>() ;
					else
						activity.deals.clear() ;

					activity.parseCensusData( json );
					activity.showTotals() ;
					activity.dealAdapter.notifyDataSetInvalidated();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs whatever the status code was, so the loading view never stays up after a reply.
		try {
			activity.hideLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onFailure(Throwable error, String content) {
		activity.queryButton.setEnabled(true);
		try {
			activity.hideLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(activity.getApplication(), "连接服务器异常，获取数据失败", Toast.LENGTH_SHORT).show();

	}

}
