/*
 * The first screen: it fills in default display settings, reads the app's version code, and asks
 * the server for the update file list, with VersionCheckHandler handling the reply. msg_maxRow and
 * msg_font are written only when they are missing or not positive. An exit-broadcast receiver is
 * registered in onCreate and removed in onDestroy, which also empties the external cache
 * directory.
 */
package com.vellarex.calf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.testin.agent.TestinAgent;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.FileUtils;

public class SplashActivity extends Activity {

	int versionCode = 0;// 版本号
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		TestinAgent.init(this, "YOUR_TESTIN_APP_KEY",
				 "fahuoquzheng");
		int maxRow = getSharedPreferences("system_config", MODE_PRIVATE).getInt("msg_maxRow", 0);
		// A missing key reads as 0 and becomes -1; since -1 is still <= 0, this branch writes -1
		// again on every start.
		if(maxRow <= 0){
			SharedPreferences.Editor e = getSharedPreferences("system_config", MODE_PRIVATE).edit();
			e.putInt("msg_maxRow", -1);
			e.commit();
		}
		int fontSize = getSharedPreferences("system_config", MODE_PRIVATE).getInt("msg_font", 0);
		// A missing or non-positive font setting becomes 1, which stays after that.
		if(fontSize <= 0){
			SharedPreferences.Editor e = getSharedPreferences("system_config", MODE_PRIVATE).edit();
			e.putInt("msg_font", 1);
			e.commit();
		}
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("com.vellarex.calf.exit");
		registerReceiver(exitReceiver, exitFilter);
		
		versionCode = 0;
		try{
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// versionCode stays 0 if the package lookup fails.
			versionCode = packageInfo.versionCode;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		// Sent without params.
		EventReporter.sendEvent(ServerConfig.updateFileUrlListUrl, null, new VersionCheckHandler(this));
		
		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		try{
			FileUtils.clearDirectory(this.getExternalCacheDir());
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Made at construction with this activity, so it exists before onCreate runs.
	 */
	private Handler splashHandler = new SplashNavigateHandler(this);
	
	// 接收退出命令
	private BroadcastReceiver exitReceiver = new SplashFinishReceiver(this);
}
