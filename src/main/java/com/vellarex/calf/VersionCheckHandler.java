package com.vellarex.calf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

final class VersionCheckHandler extends
		EventReporter.Callback {

	final SplashActivity activity;

	VersionCheckHandler(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String response) {
		Log.i("onSuccess", response);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject json = new JSONObject(response);
			int newVerCode = Integer.parseInt(json.getString("version"));
			JSONObject jsonObject = json.getJSONArray(
					"downloadFileList").getJSONObject(0);
			JSONObject object = jsonObject.getJSONArray(
					"fileUrlList").getJSONObject(0);
			String appUrl = object.getString("fileUrl");// 文件下载链接
			Log.e("apk", appUrl);
			// Set only after all fields parsed, so it stays unset when the reply was malformed.
			ServerConfig.carrierName = "versionCheckSucc";
			if (!appUrl.startsWith("http://") && !appUrl.startsWith("https://"))
				appUrl = "http://" + appUrl;
			// E.g. server version 5 against versionCode 4 shows the update dialog; 4 against 4
			// goes straight to login.
			if (newVerCode > activity.versionCode) {
				// 创建版本更新对象

				UpdateManager manager = new UpdateManager(activity);

				manager.showUpdateDialog(appUrl, "/test", "FaHuoQuZheng.apk");

			} else {
				Intent loginIntent = new Intent(activity, LoginActivity.class);
				Bundle newBundle = new Bundle();
				newBundle.putString("flag", "1");
				loginIntent.putExtras(newBundle);
				activity.startActivity(loginIntent);
				activity.finish();
			}

		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
			// Passing the parse error here sends the user to login instead of leaving the splash
			// screen open.
			onFailure(e);
		}
	}

	@Override
	public void onFailure(Throwable error) {
		Log.i("onFailure", error.toString());
		Toast.makeText(activity, "检测失败重新检测！", Toast.LENGTH_SHORT).show();
		Intent loginIntent = new Intent(activity, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("flag", "1");
		loginIntent.putExtras(bundle);
		activity.startActivity(loginIntent);
		activity.finish();
	}

}
