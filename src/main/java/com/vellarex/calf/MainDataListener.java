/*
 * Passes each received string to the main activity's updateMainPageData, printing any
 * JSONException instead of propagating it.
 */
package com.vellarex.calf;

import org.json.JSONException;

import com.vellarex.calf.widget.DataCallback;

final class MainDataListener implements DataCallback {
	final MainActivity activity;

	MainDataListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDataReceived(String obj) {
		try {
			activity.updateMainPageData(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
