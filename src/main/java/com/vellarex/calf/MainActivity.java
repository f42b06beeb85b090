/*
 * Shows the signed-in user's cars as a paged list with search filters. It also opens the screens
 * for adding, editing and counting car evidence, and deletes cars from the list. reloadCarList
 * clears the data and resets paging to page 1. requestCarList then builds the query from userInfo
 * and the filled-in fields and posts it with a CarListCallback; the more-data button moves to the
 * next page and asks again. Static helpers take the activity as an argument, so the separate
 * listener classes can run dialogs, deletion, the menu and password checks against its fields.
 * onResume sends the user to login whenever ServerConfig.isLoggedIn is false.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.vellarex.calf.adapter.CarAdapter;
import com.vellarex.calf.base.BaseActivity;
import com.vellarex.calf.util.DateUtils;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.FileUtils;
import com.vellarex.calf.util.SettingsStore;
import com.vellarex.calf.widget.CarEditDialog;
import com.vellarex.calf.widget.DatePicker;
import com.vellarex.calf.widget.ListPopupMenu;
import com.vellarex.calf.widget.ListViewForScrollView;
import com.vellarex.calf.widget.PullRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	
	private ImageButton deleteButton;
	private Button editButton;
	private Button censusButton;
	private ImageButton evidenceButton;
	private CheckBox pullCheckBox;
	private EditText carNoInput;
	Button moreDataButton;
	ProgressBar moreDataProgress;

	EditText driverInput;
	EditText unitNameInput;
	EditText goodsNameInput;
	EditText carTypeInput;
	EditText carLengthInput;
	EditText dateInput;
	LinearLayout searchParams;
	Button queryButton;
	TextView warnText;

	/**
	 * reloadCarList sets this list's height to 1 before each reload.
	 */
	ListViewForScrollView carList;
	CarAdapter carAdapter;
	
	ListPopupMenu popupMenu;

	/**车列表删除模式*/
	boolean deleteMode = false;
	/**车列表数据*/
	ArrayList carData = null;
	/**车列表展示的最后一个位置*/
	int lastIndex;
	/**一次请求数据最大量*/
	private final int pageSize = 5;
	/**请求车列表总页数*/
	int totalPages;
	/**请求车列表当前页*/
	int currentPage;
	/**车列表已下载*/
	int loadedCount;
	/**车列表搜索日期*/
	private Calendar searchDate =  Calendar.getInstance();
	/**用户信息*/
	JSONObject userInfo;
	/**界面加载返回标识*/
	private boolean windowFocused = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activtiy_main_new);
		}catch (Exception e) {
			e.printStackTrace();
		}
	
		// requestCarList and openCarEvidence read "user_id" and "org_id" from this object.
		userInfo = SettingsStore.getUserInfo(getApplicationContext());
		try{
			censusButton = (Button) findViewById(R.id.bt_census);
			censusButton.setOnClickListener(this);
			warnText = (TextView) findViewById(R.id.tv_warn);
			
			editButton = (Button)findViewById(R.id.btn_edit);
			editButton.setOnClickListener(this);
			
			queryButton = (Button)findViewById(R.id.btn_query);
			queryButton.setOnClickListener(this);
			
			evidenceButton = (ImageButton)findViewById(R.id.btn_take_evidence);
			evidenceButton.setOnClickListener(this);
			
			pullCheckBox = (CheckBox)findViewById(R.id.chb_pull);
			pullCheckBox.setOnClickListener(this);
			// The click listener has no case for this box in onClick, so a click only requests
			// focus; the change of checked state is handled by CarSearchToggleListener.
			pullCheckBox.setOnCheckedChangeListener(new CarSearchToggleListener(this));
			
			searchParams = (LinearLayout)findViewById(R.id.ll_search_params);
			
			carNoInput = (EditText)findViewById(R.id.edt_search_params_carno);
			carNoInput.setOnFocusChangeListener(this);
			carNoInput.clearFocus();
			
			driverInput = (EditText)findViewById(R.id.edt_search_params_driver);
			driverInput.setOnFocusChangeListener(this);
			
			carTypeInput = (EditText)findViewById(R.id.edt_search_params_car_type);
			carTypeInput.setOnFocusChangeListener(this);
			
			carLengthInput = (EditText)findViewById(R.id.edt_search_params_car_length);
			carLengthInput.setOnFocusChangeListener(this);
			
			dateInput = (EditText)findViewById(R.id.edt_search_params_date);
			dateInput.setOnClickListener(this);
			
			deleteButton = (ImageButton)findViewById(R.id.imbtn_delete);
			deleteButton.setOnClickListener(this);
			
			
			unitNameInput = (EditText)findViewById(R.id.edt_search_params_unit_name);
			unitNameInput.setOnFocusChangeListener(this);
			
			goodsNameInput = (EditText)findViewById(R.id.edt_search_params_goods_name);
			goodsNameInput.setOnFocusChangeListener(this);
			
			
			carList = (ListViewForScrollView)findViewById(R.id.lv_search_mycar);
			carAdapter = new CarAdapter(carData, this);
			carList.setAdapter(carAdapter);
			carAdapter.setOnCarDeleteListener(new MainItemActionListener(
					this));
			carList.setOnItemClickListener(new ItemClickListener(this));
			
			moreDataButton = (Button)findViewById(R.id.btn_more_data);
			moreDataButton.setOnClickListener(this);
			
			moreDataProgress = (ProgressBar)findViewById(R.id.pgb_more_data);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set after both listeners are attached, so a change of state reaches
		// CarSearchToggleListener.
		pullCheckBox.setChecked(true);
		
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("com.vellarex.calf.addgoods");
		exitFilter.addAction("com.vellarex.calf.exit");
		// Paired with unregisterReceiver at the start of onDestroy.
		registerReceiver(exitReceiver, exitFilter);
		
		// Requests the first page as soon as the screen is built.
		reloadCarList();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Turns true on the first focus gain only and is never set back.
		if(hasFocus && !windowFocused){
			windowFocused = true;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		// getExternalCacheDir can return null when external storage is unavailable; any failure in
		// clearing is only printed.
		unregisterReceiver(exitReceiver);
		try {
			FileUtils.clearDirectory(this.getExternalCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both evidence screens are started with request code 100; only a result code of 100
		// reloads the list.
		if(requestCode == 100 && resultCode == 100){
			reloadCarList();
			queryButton.setEnabled(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opens login and finishes this screen, so back does not return to it.
		if (!ServerConfig.isLoggedIn) {
			Intent intent = new Intent(getApplication(), LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/** 弹出删除确认对话框 */
	static void confirmDelete(MainActivity activity, int position) {
		// The positive button deletes the car at position through DeleteCarDialogListener.
		new AlertDialog.Builder(activity).setTitle("确认删除吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(R.string.enter, new DeleteCarDialogListener(activity, position))
				.setNegativeButton(R.string.cancel, new EmptyDialogClickListener(activity)).show();
	}
	
	/** 打开车辆取证修改界面 */
	static void openCarEvidence(MainActivity activity, int position) throws JSONException {
		Intent intent = new Intent();
		// Each carData entry is a HashMap holding "car_id"; JSONObject.get throws JSONException
		// for a missing "org_id" or "user_id", and that exception goes to the caller.
		intent.putExtra("car_id", ((HashMap) activity.carData.get(position)).get("car_id").toString());
		intent.putExtra("org_id", activity.userInfo.get("org_id").toString());
		intent.putExtra("user_id", activity.userInfo.get("user_id").toString());
		intent.setClass(activity.getApplication(), UpdateCarEvidenceActivity.class);
		// Request code 100 routes the result to onActivityResult.
		activity.startActivityForResult(intent, 100);
	}
	
	/** 收起时只显示部分搜索条件并清空其余条件，展开时显示全部条件 */
	static void toggleSearchParams(MainActivity activity, boolean collapsed) {
		// Collapsing hides the driver, date, unit and goods inputs and clears every filter except
		// the car number. requestCarList reads every input whether shown or not, so without the
		// clearing, hidden values would still filter the query.
		if (collapsed) {
			activity.searchParams.setOrientation(LinearLayout.HORIZONTAL);
			activity.driverInput.setVisibility(View.GONE);
			activity.dateInput.setVisibility(View.GONE);
			activity.findViewById(R.id.ll_unit_goods).setVisibility(View.GONE);
			activity.findViewById(R.id.ll_goods_name).setVisibility(View.GONE);
			activity.carLengthInput.setText("");
			activity.carTypeInput.setText("");
			// With the date text empty, requestCarList skips the date filter even though
			// searchDate stays set.
			activity.dateInput.setText("");
			activity.driverInput.setText("");
			activity.unitNameInput.setText("");
			activity.goodsNameInput.setText("");
		} else {
			activity.searchParams.setOrientation(LinearLayout.VERTICAL);
			activity.driverInput.setVisibility(View.VISIBLE);
			activity.dateInput.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.ll_unit_goods).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.ll_goods_name).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v != null)
			v.requestFocus();
		switch(v.getId()){
		case R.id.btn_query:
			reloadCarList();
			queryButton.setEnabled(false);
			break;
		case R.id.btn_edit:
			// Opens the edit dialog anchored to the edit button with the current delete mode; the
			// choice goes to editListener.
			CarEditDialog dialog = CarEditDialog.getInstance(this);
			dialog.setListener(editListener );
			dialog.show(editButton, deleteMode);
			break;
		case R.id.bt_census://统计
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CensusActivity.class);
			this.startActivity(intent);
			break;
		case R.id.btn_take_evidence:
			Intent addIntent = new Intent();
			addIntent.setClass(getApplicationContext(), AddCarEvidenceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("info", "");
			addIntent.putExtras(bundle);
			startActivityForResult(addIntent, 100);
			break;
		case R.id.edt_search_params_date:
			// The clear button sets searchDate to null, so a new Calendar with the current time is
			// made before the picker opens.
			if (searchDate == null) {
				searchDate = Calendar.getInstance();
			}
			DatePicker.show(this, searchDate, (EditText)v, true);
			break;
		case R.id.imbtn_delete:
			dateInput.setText("");
			// Both must be cleared: the date filter needs non-empty text and a non-null
			// searchDate.
			searchDate = null;
			break;
		case R.id.btn_more_data:
			// Example: with 5 cars from page 1, currentPage becomes 2, lastIndex 4, and page 2 is
			// requested.
			currentPage ++;
			lastIndex = carData.size() - 1;
			requestCarList();
			// Hidden and disabled so this button cannot ask for the same page twice.
			moreDataButton.setEnabled(false);
			moreDataButton.setVisibility(View.GONE);
			break;
		}
	}	
	
	/** 显示弹出菜单 */
	static void showPopupMenu(MainActivity activity) {
		// The menu is made once and reused, but its listener is set again on every show.
		if (activity.popupMenu == null) {
			activity.popupMenu = new ListPopupMenu(activity);
		}
		activity.popupMenu.setMenuListener(new MainMenuListener(activity));
		activity.popupMenu.show(activity.findViewById(R.id.ll_main));
	}
	
	/** 向服务器校验旧密码 */
	static void verifyOldPassword(MainActivity activity, String oldPassword) throws JSONException {
		// Nothing is sent when "user_id" is absent or null; PwdCheckCallback also receives the old
		// password for its reply.
		if (!activity.userInfo.isNull("user_id")) {
			RequestParams params = new RequestParams();
			params.put("user_id", activity.userInfo.getString("user_id"));
			params.put("old_pwd", oldPassword);
			EventReporter.sendEvent(ServerConfig.checkCarPasswordUrl, params,
					new PwdCheckCallback(activity, oldPassword));
		}
	}
	
	/** 切换车列表删除模式，列表为空时退出删除模式 */
	static void toggleDeleteMode(MainActivity activity) {
		// With an empty or null list the mode always ends false, whatever it was before.
		activity.deleteMode = !activity.deleteMode;
		if (activity.carData == null || activity.carData.size() == 0) {
			activity.deleteMode = false;
		}
		activity.carAdapter.deleteMode = activity.deleteMode;
		activity.carAdapter.notifyDataSetChanged();
		// The warning text shows exactly when the list is empty.
		if (activity.carData.size() <= 0) {
			activity.warnText.setVisibility(View.VISIBLE);
		} else {
			activity.warnText.setVisibility(View.GONE);
		}
	}
	
	final void reloadCarList(){
		try{
			// Once the list exists it is cleared in place, not replaced.
			if (carData == null) {
				carData = new ArrayList();
			} else {
				carData.clear();
			}
			if (carAdapter != null) {
				carAdapter.deleteMode = deleteMode;
				carAdapter.notifyDataSetChanged();
			}
				// Shrinks the list view before the new rows arrive.
				carList.getLayoutParams().height = 1;
				loadedCount = 0;
				lastIndex = 0;
				totalPages = 0;
				// Pages start at 1, so a reload always asks for the first page of pageSize rows.
				currentPage = 1;
				Log.i("+++>>>>>>>>>>>>>>>>>>>>..", "总页数"+totalPages+ "当前页："+currentPage);
				requestCarList();
		}catch(Exception e){
			Log.i("新信息", "================"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation through ExitDialogListener instead of leaving at once.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.sys_hint)
			.setMessage(R.string.are_sure_exit_sys)
			.setPositiveButton(R.string.enter, new ExitDialogListener(this))
			.setNegativeButton(R.string.cancel, null).create().show();
			return false;
		}
		// The menu key opens the same popup menu as showPopupMenu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showPopupMenu(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	void requestCarList(){
		warnText.setVisibility(View.GONE);
		String carno = carNoInput.getText().toString().trim();
		String date = dateInput.getText().toString();
		RequestParams params = new RequestParams();
		try{
			// If either id cannot be read, the error is printed and the request is still sent
			// without it.
			params.put("user_id", userInfo.get("user_id").toString());
			params.put("org_id", userInfo.get("org_id").toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Only non-empty filters are added, so blank fields do not narrow the search.
		if (carno != null && carno.length() > 0) {
			params.put("car_no", carno);
		}
		
		String driver = driverInput.getText().toString().trim();
		if(driver.length()>0){
			params.put("driver_name", driver);
		}

		String unitName = unitNameInput.getText().toString().trim();
		// Car number, driver and unit name are trimmed; these three are not, so leading or
		// trailing spaces are sent as typed.
		String goodsName = goodsNameInput.getText().toString();
		String carType = carTypeInput.getText().toString();
		String carLength = carLengthInput.getText().toString();
		//装车日期如果选择了
		if(dateInput.getText().toString().trim().length()>0&&searchDate!=null){
				// Sends the chosen date in DateUtils.compactDateTimeFormat.
				params.put("create_datetime", 
					DateUtils.formatDate(searchDate.getTime(), DateUtils.compactDateTimeFormat));
		}
		if(unitName != null &&unitName.length()>0){
			params.put("com_name", unitName);
		}
		if(goodsName != null &&goodsName.length()>0){
			params.put("goods_name", goodsName);
		}
		if(carType != null && carType.length()>0){
			params.put("car_style", carType);
		}
		if(carLength != null && carLength.length()>0){
			params.put("car_long", carLength);
		}
		// Example: after one more-data tap, pageNum is "2" and numPerPage is "5".
		params.put("pageNum", currentPage+"");
		params.put("numPerPage", pageSize+"");
		moreDataProgress.setVisibility(View.VISIBLE);
		EventReporter.sendEvent(ServerConfig.getCarListUrl,params, 
				new CarListCallback( this));
	}
	
	/** 以新的用户信息刷新首页车列表 */
	final void updateMainPageData(String data) throws JSONException {
		// A malformed string throws before the assignment, so userInfo is kept and no reload
		// happens.
		userInfo = new JSONObject(data);
		reloadCarList();
	}
	
	/** 判断车列表中是否已有该车辆 */
	static boolean containsCar(MainActivity activity, String carId) {
		// A linear scan using equals; an entry whose "car_id" is not a String never matches the
		// String carId.
		for (HashMap map : (ArrayList<HashMap>) activity.carData) {
			if (map.get("car_id").equals(carId)) {
				return true;
			}
		}
		return false;
	}
	
	/** 车列表编辑的事件监听器 */
	private PullRefreshListener editListener = new MainPullListener(this);
	
	// 接收添加货物与退出的广播
	private BroadcastReceiver exitReceiver = new MainExitReceiver(this);
	
	
	/**
	 * Field initializers like this one run at construction, before onCreate, so exitReceiver
	 * already exists when onCreate registers it.
	 */
	Handler uiHandler = new MainHandler(this);
}
