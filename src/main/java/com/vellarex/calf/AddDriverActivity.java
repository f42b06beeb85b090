/*
 * Collects a driver's details and up to two certificate photos, then saves them by uploading the
 * photos one at a time and posting the form once at the end. The driving licence uses slot 1 and
 * the trading permit uses slot 2. onCreate reads the "info" extra: an empty value or the text
 * "null" means a new driver, and otherwise the JSON fills the form and sets driverId, which
 * switches validation and upload into edit mode. Photos are chosen through a bottom popup, and
 * gallery picks come back through onActivityResult into photoFiles, keyed by the slot number as a
 * string. Saving validates the form and calls uploadPhoto from slot 1; each call starts at most
 * one DriverPhotoUploadThread, and once the index passes the photo count it calls submitDriver,
 * which posts the form to saveDriverInfoUrl.
 */
package com.vellarex.calf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellarex.calf.base.BaseActivity;
import com.vellarex.calf.util.BitmapUtils;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.InputValidator;
import com.vellarex.calf.util.SettingsStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDriverActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private Button backButton;
	private ImageView licenseImage;
	private ImageView tradingImage;
	private Button saveButton;
	private EditText driverNameEdit;
	private EditText telEdit;
	private Spinner jobSpinner;
	private EditText accountEdit;
	private EditText licenseEdit;
	private TextView licenseStatusView;
	private TextView tradingStatusView;
	private Button licenseButton;
	private Button tradingButton;
	LinearLayout popupLayout;
	private View rootView;
	JSONObject driverInfo;
	/**
	 * Stays -1 for a new driver; a positive value parsed from the "info" JSON turns on edit mode
	 * in onClick and uploadPhoto.
	 */
	int driverId = -1;
	PopupWindow popupWindow = null;
	String storageDir = Environment.getExternalStorageDirectory().getPath()
			+ "/YSH/DRIVER/";
	/**
	 * Holds the chosen photo per slot, keyed "1" for the licence and "2" for the trading permit;
	 * refreshImage and uploadPhoto look entries up by the same string form of the key.
	 */
	Map<String, File> photoFiles = new HashMap<String, File>();
	// 证件类型 1驾驶证 2营运证
	public Map<String, String> accyValues = new HashMap<String, String>();
	/**
	 * The slot numbers also serve as camera request codes in onActivityResult and as the upload
	 * order in uploadPhoto.
	 */
	private final int licenseKey = 1;
	private final int tradingKey = 2;

	// 选择照片弹窗控件
	private RelativeLayout popupParent;
	private Button cameraButton, photoButton, cancelButton;

	Handler handler = new AddDriverHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(
				R.layout.activity_more_add_driver, null);
		setContentView(rootView);
		titleView = (TextView) findViewById(R.id.tx_title);
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.bt_save);
		saveButton.setOnClickListener(this);
		driverNameEdit = (EditText) findViewById(R.id.edx_driver_name);
		jobSpinner = (Spinner) findViewById(R.id.spinner_driver_job);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.ysh_driver_job,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jobSpinner.setAdapter(adapter);
		accountEdit = (EditText) findViewById(R.id.edx_driver_account);
		telEdit = (EditText) findViewById(R.id.edx_driver_tel);
		licenseEdit = (EditText) findViewById(R.id.edx_driver_license);
		licenseImage = (ImageView) findViewById(R.id.img_driver_license);
		licenseButton = (Button) findViewById(R.id.bt_driver_license);
		licenseImage.setOnClickListener(this);
		licenseStatusView = (TextView) findViewById(R.id.tx_driver_license_status);
		tradingImage = (ImageView) findViewById(R.id.img_accy_trading);
		tradingButton = (Button) findViewById(R.id.bt_accy_trading);
		tradingImage.setOnClickListener(this);
		tradingStatusView = (TextView) findViewById(R.id.tx_accy_trading_status);
		// 初始化司机信息
		String driverInfoStr = this.getIntent().getExtras().getString("info");
		// The extra is read without a null check, so the launching intent must always carry
		// "info"; any value other than empty or "null" must be driver JSON.
		if (driverInfoStr.isEmpty() || driverInfoStr.equals("null")) {
			titleView.setText("新增司机");
		} else {
			titleView.setText("编辑司机");
			try {
				driverInfo = new JSONObject(driverInfoStr);
				// driverId is set before the other fields, so a JSONException on a later key still
				// leaves edit mode on while the remaining fields stay unfilled.
				driverId = Integer.valueOf(driverInfo.getString("driver_id"));
				driverNameEdit.setText(nullToEmpty(driverInfo
						.getString("driver_name")));
				telEdit.setText(nullToEmpty(driverInfo.getString("driver_tel")));
				String account = driverInfo.getString("driver_account");
				account = InputValidator.isBlank(account) ? "" : account;
				accountEdit.setText(account);
				String ownerStr = driverInfo.getString("isowner");
				// isowner is one-based against the job spinner: 2 selects position 1, and
				// submitDriver adds 1 back, so the value round-trips; a blank value or 0 keeps the
				// default selection.
				int isOwner = InputValidator.isBlank(ownerStr) ? 0 : Integer
						.valueOf(ownerStr);
				if (isOwner > 0) {
					jobSpinner.setSelection(isOwner - 1);
				}

				String license = driverInfo.getString("driver_license");
				license = InputValidator.isBlank(license) ? "" : license;
				licenseEdit.setText(license);
				String licenseImagePath = ServerConfig.httpMsghtBaseUrl
						+ driverInfo.getString("accy_license_url");
				String tradingImagePath = ServerConfig.httpMsghtBaseUrl
						+ driverInfo.getString("accy_trading_url");
				String accyLicense = driverInfo.getString("accy_license");
				String accyTrading = driverInfo.getString("accy_trading");
				accyValues.put(licenseKey + "", accyLicense);
				accyValues.put(tradingKey + "", accyTrading);
				String licenseStatus = driverInfo
						.getString("accy_license_status");
				String tradingStatus = driverInfo
						.getString("accy_trading_status");
				licenseStatusView.setVisibility(View.VISIBLE);
				tradingStatusView.setVisibility(View.VISIBLE);
				licenseStatusView.setText(getStatusText(licenseStatus));
				tradingStatusView.setText(getStatusText(tradingStatus));
				// One placeholder drawable covers loading, an empty URI and failure, and RGB_565
				// uses two bytes per pixel instead of the four of ARGB_8888.
				DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.car_add_default)
						.showImageForEmptyUri(R.drawable.car_add_default)
						.showImageOnFail(R.drawable.car_add_default)
						.cacheInMemory().cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(licenseImagePath,
						licenseImage, displayImageOptions);
				ImageLoader.getInstance().displayImage(tradingImagePath,
						tradingImage, displayImageOptions);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps a review status code to its label: blank or 1 gives unreviewed, 2 reviewed, 3 rejected,
	 * 4 deleted, and any other number falls back to unreviewed; a non-blank value must parse as an
	 * integer.
	 */
	private static String getStatusText(String status) {
		String statusStr;
		if (InputValidator.isBlank(status)) {
			statusStr = "未审核";
		} else {
			int result = Integer.valueOf(status);
			statusStr = result == 1 ? "未审核" : (result == 2 ? "已审核" : (result == 3 ? "审核未通过"
					: (result == 4 ? "已删除" : "未审核")));
		}
		return statusStr;
	}

	/**
	 * Builds the popup once and reuses it, but replaces the listeners on every call, because
	 * methodId decides which slot the camera or gallery result fills.
	 */
	private void showPhotoPopup(final int methodId) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			View view = this.getLayoutInflater().inflate(
					R.layout.item_popupwindows, null);
			popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setContentView(view);
			popupParent = (RelativeLayout) view.findViewById(R.id.parent);
			cameraButton = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			photoButton = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			cancelButton = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
		}
		popupParent.setOnClickListener(new DriverPopupCloseListener(this));
		cameraButton.setOnClickListener(new TakePhotoListener(this, methodId));
		photoButton.setOnClickListener(new PickPhotoListener(this, methodId));
		cancelButton.setOnClickListener(new DriverDialogCloseListener(this));
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each of the four text fields is passed in turn so the keyboard is closed before the
		// sheet is shown at the bottom.
		imm.hideSoftInputFromWindow(accountEdit.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(licenseEdit.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(driverNameEdit.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(telEdit.getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// The content animates in on every show, not only the first.
		popupLayout.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_translate_in));
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Decodes the slot's file down to the target view's size through BitmapUtils; it expects
	 * photoFiles to already hold an entry for key, and keys other than 1 or 2 change no image.
	 */
	private void refreshImage(int key) {
		File file = photoFiles.get(key + "");
		String filePath = file.getAbsolutePath();
		switch (key) {
		case licenseKey:
			licenseImage.setImageBitmap(BitmapUtils.decodeSampledBitmap(
					filePath, licenseImage));
			break;
		case tradingKey:
			tradingImage.setImageBitmap(BitmapUtils.decodeSampledBitmap(
					filePath, tradingImage));
			break;
		default:
			break;
		}
	}

	/**
	 * Turns both an empty string and the literal text "null" into an empty string; any other value
	 * passes through unchanged.
	 */
	private static String nullToEmpty(String value) {
		return value.isEmpty() || value.equals("null") ? "" : value;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_back:
			AddDriverActivity.this.finish();
			break;
		// Checks run in a fixed order and stop at the first failure with a toast: name, phone
		// present, phone format, licence number, and, only for a new driver, a licence photo in
		// slot 1, since an edit can keep the existing one.
		case R.id.bt_save:
			if (InputValidator.isBlank(driverNameEdit.getText().toString()
					.trim())) {
				Toast.makeText(getApplicationContext(), "司机姓名不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (InputValidator.isBlank(telEdit.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "手机号不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!InputValidator.isPhoneNumber(telEdit.getText().toString()
					.trim())) {
				Toast.makeText(getApplicationContext(), "手机号格式不正确！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (InputValidator.isBlank(licenseEdit.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "驾驶证号不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if ((driverId <= 0 && !photoFiles.containsKey(licenseKey + ""))) {
				Toast.makeText(this, "请拍照或选择驾驶证照片！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Starts the upload chain at slot 1; the form itself is posted only once uploadPhoto
			// runs past the last photo.
			uploadPhoto(licenseKey);
			break;
		case R.id.img_driver_license:
			showPhotoPopup(licenseKey);
			break;
		case R.id.img_accy_trading:
			showPhotoPopup(tradingKey);
			break;
		default:
			break;
		}
		;
	}

	/**
	 * Sends at most one photo per call and returns, or calls submitDriver once photoIndex exceeds
	 * total, where total is 2 when a trading photo is held and 1 otherwise.
	 */
	void uploadPhoto(int photoIndex) {
		int total = 0;
		// 修改的情况
		while (driverId > 0) {
			total = photoFiles.containsKey(tradingKey + "") ? 2 : 1;
			if (photoIndex > total) {
				showProgressCancelable("正在上传司机信息！", false);
				// 上传图片结束，开始提交司机信息
				submitDriver();
				return;
			}
			showProgressCancelable("正在上传第 " + photoIndex + " 张照片/ 总 "
					+ total + " 张", false);
			if (photoFiles.containsKey(photoIndex + "")) {
				String imagePath = photoFiles.get(photoIndex + "")
						.getAbsolutePath();
				if (photoIndex == licenseKey) {
					this.startUpload(imagePath, "驾驶证",
							String.valueOf(licenseKey));
				} else if (photoIndex == tradingKey) {
					this.startUpload(imagePath, "营运证",
							String.valueOf(tradingKey));
				}
				return;
			}
			photoIndex++;
		}
		// 新增的情况
		total = photoFiles.containsKey(tradingKey + "") ? 2 : 1;
		if (photoIndex > total) {
			showProgressCancelable("正在上传司机信息！", false);
			// 上传图片结束，开始提交司机信息
			submitDriver();
		} else {
			showProgressCancelable("正在上传第 " + photoIndex + " 张照片/ 总 " + total
					+ " 张", false);
			String imagePath = photoFiles.get(photoIndex + "")
					.getAbsolutePath();
			if (photoIndex == licenseKey) {
				this.startUpload(imagePath, "驾驶证", String.valueOf(licenseKey));
			} else if (photoIndex == tradingKey) {
				this.startUpload(imagePath, "营运证", String.valueOf(tradingKey));
			}
		}
	}

	private void submitDriver() {
		JSONObject sp = SettingsStore.getUserInfo(getApplicationContext());
		RequestParams params = new RequestParams();
		try {
			// driver_id is added only for values of zero or above, so the -1 of a new driver
			// leaves it out.
			if (driverId >= 0)
				params.put("driver_id", driverId + "");
			params.put("driver_name", driverNameEdit.getText().toString());
			// The spinner position is zero-based, so position 0 is sent as "1", matching the
			// one-based isowner read in onCreate.
			params.put("isOwner", String.valueOf(jobSpinner
					.getSelectedItemPosition() + 1));
			params.put("driver_tel", telEdit.getText().toString());
			params.put("driver_account", accountEdit.getText().toString());
			params.put("driver_license", licenseEdit.getText().toString());
			// user_id and org_id come from the stored user info; a missing key makes get throw
			// JSONException, which lands in the catch below.
			params.put("user_id", sp.get("user_id").toString());
			params.put("org_id", sp.get("org_id").toString());
			params.put("accy_license", accyValues.get(licenseKey + "").toString());
			// accy_trading is sent from accyValues only when the map holds more than one entry,
			// and as an empty string otherwise.
			params.put("accy_trading",
					(accyValues.size() > 1) ? accyValues.get(tradingKey + "")
							.toString() : "");
		} catch (Exception e) {
			// A failure while filling params stops the save: nothing is posted.
			e.printStackTrace();
			hideLoading();
			Toast.makeText(this, "保存司机信息失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		Log.i("params",params.toString());

		EventReporter.postEvent(
				ServerConfig.saveDriverInfoUrl, params,
				new SaveDriverCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled or failed pick leaves every slot unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Gallery results use codes of 100 or more and map to slot code minus 100, so 102 fills
		// slot 2. Lower codes are camera results whose code is the slot itself; that branch stores
		// nothing, so refreshImage relies on photoFiles already holding an entry for the slot.
		if (requestCode >= 100) {// 相册选择的方法
			Log.e("msgColl", "选择相册后返回" + resultCode);
			if (data != null && resultCode == RESULT_OK) {
				/* 取得原圖路徑 */
				Uri selectedImageUri = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri,
						projection, null, null, null);
				// Resolves the picked content Uri to a file path through the media DATA column; a
				// pick with no row or no path there leaves the slot as it was.
				String pathImageSource = null;
				if (cursor != null) {
					if (cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0)
						pathImageSource = cursor.getString(cursor.getColumnIndex(projection[0]));
					cursor.close();
				}
				if (pathImageSource == null)
					return;
				if (photoFiles == null) {
					photoFiles = new HashMap<String, File>();
				}
				// Replaces any earlier photo for the slot, so the last pick for each slot is the
				// one uploadPhoto sends.
				photoFiles.put((requestCode - 100) + "", new File(
						pathImageSource));
				// 刷新图片
				refreshImage(requestCode - 100);
			}
		} else if (resultCode == RESULT_OK) { // 相机拍摄的方法，刷新图片。
			refreshImage(requestCode);
		}
	}

	// 上传图片
	private void startUpload(String filePath, String photoDesc, String imageType) {
		// Each call starts its own DriverPhotoUploadThread, which carries the label, the slot
		// number as imageType and the file path.
		Log.e("filePath", filePath);
		DriverPhotoUploadThread pu = new DriverPhotoUploadThread(this, photoDesc,
				imageType, filePath);
		pu.start();
	}
}
