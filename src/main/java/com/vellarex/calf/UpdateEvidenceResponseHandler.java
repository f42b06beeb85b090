/*
 * Callback for loading car evidence details. The request URI is logged at start, and a successful
 * response is printed and passed to UpdateCarEvidenceActivity.fillCarDetail. A failure logs the
 * content and shows a server connection error toast.
 */
package com.vellarex.calf;

import android.util.Log;
import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;

final class UpdateEvidenceResponseHandler extends
		EventReporter.Callback {

	final UpdateCarEvidenceActivity activity;

	UpdateEvidenceResponseHandler(UpdateCarEvidenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		System.out.println(response);
		UpdateCarEvidenceActivity.fillCarDetail(activity, response);
	}

	@Override
	public void onStart() {
		Log.i("onsatrt", getRequestURI().toString());
		super.onStart();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Log.i(AddCarEvidenceActivity.class.getName(), String.valueOf(content));
		Toast.makeText(activity.getApplication(), "连接服务器异常，获取数据失败",
				Toast.LENGTH_SHORT).show();
	}

}
