/*
 * Shows a form for one goods record tied to a vehicle, optionally pre-filled from a serialized
 * ExtendedInfo passed in the launching Intent, and posts the entered values to
 * ServerConfig.saveGoodsInfoUrl through EventReporter. onCreate builds the unit spinner, binds the
 * fields and reads the Intent extras, then takes the org and user ids from the stored user info.
 * On submit, onClick checks income, expend, remark length and car id, builds RequestParams from
 * the non-empty fields, and copies the same values into the goods object before showing progress
 * and sending. Both the back button and the hardware back key go through confirmExit, which asks
 * for confirmation until hasGoods is set.
 */
package com.vellarex.calf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.vellarex.calf.base.BaseActivity;
import com.vellarex.calf.model.ExtendedInfo;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.FileUtils;
import com.vellarex.calf.util.InputValidator;
import com.vellarex.calf.util.SettingsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button submitButton;
	
	private Spinner unitSpinner;
	ArrayAdapter unitAdapter;
	private EditText goodsNameEdit;
	private EditText loadAddressEdit;
	private EditText unloadAddressEdit;
	private EditText weightEdit;
	
	private EditText incomeEdit;
	private EditText expendEdit;
	private EditText remarkEdit;
	
	private String orgId;
	private String userId;
	private String carId;
	
	String orderId;
	
	/**
	 * When true, confirmExit closes with result 100 without asking; it is set from the hasgoods
	 * extra or by markGoodsSaved.
	 */
	boolean hasGoods;
	
	/**
	 * Record shown and edited by the form. It starts empty in onCreate and is replaced by the
	 * goods extra when present. Its generic fields carry goods data: address holds the weight,
	 * phone the unit, email the income, remark the expend and name the remark text, the same
	 * mapping GoodsListActivity uses when parsing list items.
	 */
	ExtendedInfo goods;
	
	/**
	 * Labels for document kinds; each type constant below is one more than the index of its label
	 * here, e.g. typeIdCard 3 matches documentTypes[2].
	 */
	protected final String[] documentTypes = { "行驶证", "驾驶证", "身份证", "车头照片",
			"车正侧身照片", "车尾照片", "工商执照", "营运执照"};

	protected final int typeVehicleLicense = 1; // 行驶证
	protected final int typeDriverLicense = 2;// 驾驶证
	protected final int typeIdCard = 3;// 身份证
	protected final int typeVehicleFrontPhoto = 4;// 车头照片
	protected final int typeVehicleSidePhoto = 5;// 车正侧身照片
	protected final int typeVehicleRearPhoto = 6;// 车尾照片
	protected final int typeBusinessLicense = 7;// 工商执照
	protected final int typeOperationLicense = 8;// 营运执照
	protected final int typeNone = -1;

	private final int choiceOne = 1;
	private final int choiceTwo = 2;
	private final int choiceThree = 3;
	
	/**
	 * Order matters: the spinner shows the units in this order, fillGoodsForm maps a stored unit
	 * back to its index, and index 0 is the default selection.
	 */
	private String[] unitNames = {"吨", "件", "方", "公斤"};
	private BroadcastReceiver exitReceiver = new GoodsFinishReceiver(this);
	
	// 货物信息已保存，返回时不再提示
	void markGoodsSaved() {
		hasGoods = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_add_goods);
		
		goods = new ExtendedInfo();
		// Read up front so the org and user ids can be taken from it once the form is set up.
		JSONObject userInfo = SettingsStore.getUserInfo(getApplicationContext());
		
		try {
			backButton = (Button) findViewById(R.id.btn_back);
			backButton.setOnClickListener(this);
			
			List<String> unitList = new ArrayList<String>();
			for (int i = 0; i < unitNames.length; ++i)
				unitList.add(unitNames[i]);
			
			submitButton = (Button) findViewById(R.id.btn_sumbit);
			submitButton.setOnClickListener(this);
			//单位
			unitAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, unitList); // adapter
			unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
			unitSpinner = (Spinner) findViewById(R.id.sp_unit); // spinner
			unitSpinner.setAdapter(unitAdapter);		
			unitSpinner.setSelection(0); // 默认吨
			
			goodsNameEdit = (EditText)findViewById(R.id.edt_goods_name);
			goodsNameEdit.setOnFocusChangeListener(this);
						
			loadAddressEdit = (EditText)findViewById(R.id.edt_load_address);
			loadAddressEdit.setOnFocusChangeListener(this);
			
			unloadAddressEdit = (EditText)findViewById(R.id.edt_unload_address);
			unloadAddressEdit.setOnFocusChangeListener(this);
			
			weightEdit = (EditText)findViewById(R.id.edt_weight);
			weightEdit.setOnFocusChangeListener(this);
			
			incomeEdit = (EditText)findViewById(R.id.edt_income);
			incomeEdit.setOnFocusChangeListener(this);
			
			expendEdit = (EditText)findViewById(R.id.edt_expend);
			expendEdit.setOnFocusChangeListener(this);
			
			remarkEdit = (EditText)findViewById(R.id.edt_remark);
			remarkEdit.setOnFocusChangeListener(this);
			
			
			try {
				Intent intent = getIntent();
				if (intent.hasExtra("org_id"))
					orgId = intent.getStringExtra("org_id");
				if (intent.hasExtra("user_id")){
					userId = intent.getStringExtra("user_id");
					Log.i("ggagad",userId + "");
				}
						
				if (intent.hasExtra("car_id"))
					carId = intent.getStringExtra("car_id");
				if (intent.hasExtra("order_id"))
					orderId = intent.getStringExtra("order_id");
				
				if (intent.hasExtra("hasgoods"))
					hasGoods = intent.getBooleanExtra("hasgoods", false);
				
				// The pre-fill runs only after every edit field above is bound, because
				// fillGoodsForm writes into them.
				if (intent.hasExtra("goods")){
					goods = (ExtendedInfo)intent.getSerializableExtra("goods");
					fillGoodsForm();
				}
			} catch (Exception ex){
				ex.printStackTrace();
			}
			
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	
		// Runs after the Intent extras are read, so a stored org_id replaces any value passed in;
		// if the key is missing, the JSONException is logged and the Intent value stays.
		try {
			orgId = userInfo.get("org_id").toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			userId = userInfo.get("user_id").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i("dad","+++++++++++++++++++++++="+userInfo.toString());
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.vellarex.calf.exit");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(exitReceiver, intentFilter);
	}
	
	protected void onResume() {
		super.onResume();

		// Unless ServerConfig.isLoggedIn is set, every resume opens SplashActivity and closes this
		// screen.
		if (!ServerConfig.isLoggedIn) {
			startActivity(new Intent(getApplication(), SplashActivity.class));
			finish();
		}
	}
 
	private void fillGoodsForm(){
		if (goods != null){
			goodsNameEdit.setText(goods.getGoodsName());
			loadAddressEdit.setText(goods.getLoadAddress());
			unloadAddressEdit.setText(goods.getUnloadAddress());
			weightEdit.setText(goods.getAddress());
			// Selects the unit whose name equals the stored phone field, e.g. "方" gives index 2;
			// with no match the spinner keeps index 0 from onCreate.
			for(int i = 0; i < unitNames.length; ++i){
				if (goods.getPhone().equals(unitNames[i])){
					unitSpinner.setSelection(i);
					break;
				}
			}
			
			incomeEdit.setText(goods.getEmail());
			expendEdit.setText(goods.getRemark());
			remarkEdit.setText(goods.getName());
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:{
			confirmExit();
		}
		break;
		
		case R.id.btn_sumbit:{
			String incomeText = incomeEdit.getText().toString().trim();
			String expendText = expendEdit.getText().toString().trim();
			
			// An empty income is allowed; a non-empty one must pass both isNumeric and isInteger,
			// otherwise a toast is shown and break ends the submit without sending.
			if (incomeText.length() > 0 && (!InputValidator.isNumeric(incomeText) || !InputValidator.isInteger(incomeText))){
				Toast.makeText(getApplication(), "收入未正确填写", 2000).show();
				break;
			}
			
			if (expendText.length() > 0 && (!InputValidator.isNumeric(expendText) || !InputValidator.isInteger(expendText))) {
				Toast.makeText(getApplication(), "支出未正确填写", 2000).show();
				break;
			}
			
		
			// Length is counted after trimming, so leading and trailing spaces do not count toward
			// the 500 limit.
			if (remarkEdit.getText().toString().trim().length() > 500){
				Toast.makeText(getApplication(), "备注信息不能超过500字", Toast.LENGTH_SHORT).show();
				break;
			}
			
			RequestParams params = new RequestParams();
			// Checked after the input checks, so a missing car id is only reported once those
			// pass; no request is sent without it.
			if (carId == null || carId.trim().length() == 0){
				Toast.makeText(getApplication(), "未能关联到车辆信息，请重新登录应用后操作", Toast.LENGTH_LONG).show();
				break;
			}
			
			params.put("car_id", carId);
			params.put("user_id", userId);
			params.put("org_id", orgId);
			
			// Optional fields are added only when non-empty after trimming, so blank inputs are
			// left out of the request rather than sent as empty strings.
			String goodsName = goodsNameEdit.getText().toString().trim();
			if (goodsName.length() > 0)
				params.put("goods_name", goodsName);
			
			String loadAddress = loadAddressEdit.getText().toString().trim();
			if (loadAddress.length() > 0)
				params.put("from_address", loadAddress);
			
			String unloadAddress = unloadAddressEdit.getText().toString().trim();
			if (unloadAddress.length() > 0)
				params.put("to_address", unloadAddress);	

			String weight = weightEdit.getText().toString().trim();
			if (weight.length() > 0)
				params.put("load", weight);
			
			// The spinner only holds the four unit names, none empty, so load_unit is always sent.
			String unitName = unitSpinner.getSelectedItem().toString().trim();
			if (unitName.length() > 0)
				params.put("load_unit", unitName);
			
			String expend = expendEdit.getText().toString().trim();
			if (expend.length() > 0)
				params.put("expend", expend);
			
			String income = incomeEdit.getText().toString().trim();
			if (income.length() > 0)
				params.put("income", income);
			
			String remark = remarkEdit.getText().toString().trim();
			if (remark.length() > 0)
				params.put("remark", remark);
			
			if (orderId != null && orderId.length() > 0)
				params.put("order_id", orderId);
			
			// The submitted values are copied into goods using the field mapping noted on the
			// goods field, so goods matches what was sent.
			goods.setLoadAddress(loadAddress);
			goods.setUnloadAddress(unloadAddress);
			goods.setOrderId(orderId);
			goods.setGoodsName(goodsName);
			goods.setName(remark);
			goods.setAddress(weight);
			goods.setPhone(unitName);
			goods.setRemark(expend);
			goods.setEmail(income);
			goods.setCarId(carId);
			
			Log.i("+++++++++++",params.toString());
			
			// Progress is shown before the asynchronous send; SaveGoodsCallback is given this
			// activity for handling the result.
			showProgress("正在提交货物信息");
			EventReporter.sendEvent(ServerConfig.saveGoodsInfoUrl, params, new SaveGoodsCallback(this));
		}
		break;
		}
	}

	Handler handler = new GoodsUploadHandler(this);
	
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		
		try {
			// Cache files are deleted on every destroy; any failure is logged and does not stop
			// super.onDestroy.
			FileUtils.clearDirectory(this.getExternalCacheDir());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDestroy();
	}
	
	/**
	 * A back key press calls confirmExit instead of super.onKeyDown and the method returns false;
	 * other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			confirmExit();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Without saved goods, shows a confirm or cancel dialog whose buttons are handled by
	 * GoodsResultDialogListener and DialogDismissListener. Otherwise it sets result code 100, the
	 * code GoodsListActivity's onActivityResult accepts, and finishes.
	 */
	private void confirmExit() {
		if (!hasGoods){
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setMessage("您还没为该车辆添加货物信息，确认退出吗？");
			alertBuilder.setTitle("提示");

			alertBuilder.setPositiveButton("确认",new GoodsResultDialogListener(this));
			
			alertBuilder.setNegativeButton("取消", new DialogDismissListener(this));
			alertBuilder.create().show();
		}else {
			setResult(100);
			finish();
		}
	}
	

}
