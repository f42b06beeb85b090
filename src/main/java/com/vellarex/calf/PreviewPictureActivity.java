/*
 * Shows one picture, either a local file or one from the server, and closes it on tap through
 * PreviewCloseListener. onCreate reads the "islocal" and "file_url" extras, builds the image URI,
 * sets up the shared ImageLoader if needed, and displays the picture with a default image for
 * loading, empty and failed states. An exit-broadcast receiver is registered in onCreate and
 * removed in onDestroy.
 */
package com.vellarex.calf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellarex.calf.base.BaseActivity;

public class PreviewPictureActivity extends BaseActivity {
	
	private BroadcastReceiver exitReceiver = new PreviewFinishReceiver(this);
	private ImageView previewImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activtiy_preview);
		
		previewImage = (ImageView)this.findViewById(R.id.img_preview);
		previewImage.setOnClickListener(new PreviewCloseListener(this));
		
		Intent intent = this.getIntent();
		boolean isLocal = false;
		if(intent.hasExtra("islocal")){
			isLocal = intent.getBooleanExtra("islocal", false);
		}
		String fileUrl = "";
		if(intent.hasExtra("file_url")){
			fileUrl = intent.getStringExtra("file_url");
		}
		// With no "file_url" extra nothing is loaded and the image view stays as laid out.
		if(fileUrl.length() > 0){
			String urlString = isLocal?"file://" + fileUrl:(ServerConfig.httpBaseUrl + "/msght/" + fileUrl);
			ImageLoaderConfiguration config = null;
			try{
				ImageLoader loader = ImageLoader.getInstance();
				// ImageLoader is a process-wide singleton, so it is set up only on first use.
				if (!loader.isInited()) {
					config = ImageLoaderConfiguration.createDefault(this.getApplication());
					loader.init(config);
				}
				// RGB_565 uses 2 bytes per pixel instead of 4, and the picture is cached in memory
				// and on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.car_add_default)
						.showImageForEmptyUri(R.drawable.car_add_default)
						.showImageOnFail(R.drawable.car_add_default)
						.cacheInMemory().cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				loader.displayImage(urlString, previewImage,options);
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this.getApplication(), "预览图片失败", 2000).show();
				this.finish();
			}
			
		}
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.vellarex.calf.exit");
		this.registerReceiver(exitReceiver, filter2);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Unlike MainActivity, this screen returns to the splash screen when not logged in.
		if (!ServerConfig.isLoggedIn) {
			Intent intent = new Intent(getApplication(), SplashActivity.class);
			this.startActivity(intent);
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

}
