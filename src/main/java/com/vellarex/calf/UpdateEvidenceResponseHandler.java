package com.vellarex.calf;

import android.util.Log;
import android.widget.Toast;

final class UpdateEvidenceResponseHandler extends
		com.a.a.a.a.f {

	final UpdateCarEvidenceActivity activity;

	UpdateEvidenceResponseHandler(UpdateCarEvidenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(String response) {
		System.out.println(new StringBuilder(String.valueOf(response)).toString());
		UpdateCarEvidenceActivity.fillCarDetail(activity, response);
	}

	@Override
	public void b() {
		Log.i("onsatrt", a().toString());
		super.b();
	}

	@Override
	public void a(Throwable error, String content) {
		Log.i(AddCarEvidenceActivity.class.getName(), new StringBuilder()
				.append(content).toString());
		Toast.makeText(activity.getApplication(), "连接服务器异常，获取数据失败",
				0).show();
	}

}
