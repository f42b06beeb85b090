/*
 * Shows income, expense and profit totals plus a per-deal list for a date range, fetched from
 * ServerConfig.getGoodsInfoUrl. The range defaults to the last 30 days ending now, and tapping
 * either date opens DatePicker on the matching Calendar. onCreate and the query button both
 * disable the query button and call loadData, which sends the user and org ids with the two dates
 * through EventReporter and CensusLoadCallback. parseCensusData fills the totals and adds rows to
 * deals, the list backing DealAdapter, and showTotals writes the totals to the screen.
 */
package com.vellarex.calf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.vellarex.calf.adapter.DealAdapter;
import com.vellarex.calf.base.BaseActivity;
import com.vellarex.calf.util.DateUtils;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.SettingsStore;
import com.vellarex.calf.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CensusActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private TextView startDateView;
	private TextView endDateView;
	
	private Calendar startCalendar;
	private Calendar endCalendar;
	
	Button queryButton;
	TextView incomeView;
	TextView expendView;
	TextView profitView;
	
	DealAdapter dealAdapter;
	private ListView dealListView;
	
	String totalIncome;
	String totalExpend;
	String totalProfit;

	/**
	 * Shared with DealAdapter, which was built on this same list. Each row is a HashMap keyed
	 * car_no, expend, income and create_datetime.
	 */
	ArrayList deals = new ArrayList();
	
	private BroadcastReceiver exitReceiver = new CensusFinishReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_census);
		
		startDateView = (TextView) findViewById(R.id.tv_start_date);
		startDateView.setOnClickListener(this);
		
		endDateView = (TextView) findViewById(R.id.tv_end_date);
		endDateView.setOnClickListener(this);
		
		backButton = (Button) findViewById(R.id.bt_back);
		backButton.setOnClickListener(this);
		
		queryButton = (Button) findViewById(R.id.btn_query);
		queryButton.setOnClickListener(this);
		
		dealListView = (ListView) findViewById(R.id.lv_car_deal);
		dealAdapter = new DealAdapter(this, deals);
		dealListView.setAdapter(dealAdapter);
		
		incomeView = (TextView)findViewById(R.id.tv_total_income);
		expendView = (TextView)findViewById(R.id.tv_total_expenditure);
		profitView = (TextView)findViewById(R.id.tv_total_profit);
	
		// Calendar.add with -30 rolls back across month boundaries, so the default range spans 30
		// days ending today.
		if (startCalendar == null){
			startCalendar = Calendar.getInstance();
			startCalendar.add(Calendar.DAY_OF_MONTH, -30);
		}
	
		if (endCalendar == null)
			endCalendar = Calendar.getInstance();
		
		startDateView.setText(DateUtils.formatDate(startCalendar.getTime(), DateUtils.dateFormat));
		endDateView.setText(DateUtils.formatDate(endCalendar.getTime(), DateUtils.dateFormat));
		
		// The button is disabled before each request so it cannot start a second query while one
		// is pending.
		try {
			queryButton.setEnabled(false);
			loadData();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.vellarex.calf.exit");
		registerReceiver(exitReceiver, intentFilter);
	}
	
	protected void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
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
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.bt_back:{
			finish();
		}
		break;
		
		case R.id.tv_start_date:{
			DatePicker.show(this, startCalendar, (TextView)v, false);
		}
		break;
		
		case R.id.tv_end_date:{
			DatePicker.show(this, endCalendar, (TextView)v, false);
		}
		break;
		
		case R.id.btn_query:{
			try {
				queryButton.setEnabled(false);
				loadData(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		break;
		}
	}
	
	private void loadData(){
		JSONObject userInfo = SettingsStore.getUserInfo(getApplicationContext());
		RequestParams params = new RequestParams();
		
		// If the stored user info lacks either key, the exception is logged and the request is
		// still sent with whatever was put, plus the dates.
		try {
			params.put("user_id", userInfo.get("user_id").toString());
			params.put("org_id", userInfo.get("org_id").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// Dates go to the server in DateUtils.compactDateFormat, while the screen shows them in
		// dateFormat.
		String startDate = DateUtils.formatDate(startCalendar.getTime(), DateUtils.compactDateFormat);
		String endDate = DateUtils.formatDate(endCalendar.getTime(), DateUtils.compactDateFormat);
		
		params.put("start_dt", startDate);
		params.put("end_dt", endDate);

		showLoading();
		EventReporter.sendEvent(ServerConfig.getGoodsInfoUrl, params, new CensusLoadCallback(this));
	}
	
	/**
	 * Expects parseCensusData to have set all three totals; each is shown with the 元 suffix.
	 */
	void showTotals() {
		incomeView.setText(totalIncome + "元");
		expendView.setText(totalExpend + "元");
		
		// 亏损显示红色，盈利显示绿色
		if (totalProfit.trim().startsWith("-"))
			profitView.setTextColor(Color.RED);
		else
			profitView.setTextColor(Color.GREEN);
		
		profitView.setText(totalProfit + "元");
	}
	
	/**
	 * Reads the totals and rows from result.data; a null result leaves everything unchanged. Rows
	 * are appended to deals rather than replacing earlier ones.
	 */
	void parseCensusData(JSONObject result) {
		try {
			if (result != null) {
				JSONObject data = result.getJSONObject("data");
				totalIncome = data.getString("total_income");
				totalExpend = data.getString("total_expend");
				totalProfit = data.getString("total_profit");
				
				// A JSON null read through getString comes back as the text "null", so each such
				// total is shown as 0 instead.
				if (totalIncome.equals("null"))
					totalIncome = "0";
				if (totalProfit.equals("null"))
					totalProfit = "0";
				if (totalExpend.equals("null"))
					totalExpend = "0";
				
				JSONArray list = data.getJSONArray("list");
				// Any JSONException while reading an item ends the loop through the outer catch;
				// rows already added and the totals stay.
				for (int i = 0; i < list.length(); ++i) {
					JSONObject item = list.getJSONObject(i);
					HashMap map = new HashMap();
					map.put("car_no", item.isNull("car_no") ? "" : item.getString("car_no"));
					map.put("expend", item.isNull("expend") ? "0" : item.getString("expend"));
					map.put("income", item.isNull("income") ? "0" : item.getString("income"));
					
					String createTime;
					if (item.isNull("create_datetime"))
						createTime = "";
					else
						createTime = item.getString("create_datetime");
					
					// create_datetime is parsed in compactDateTimeFormat and reshown in
					// dateMinuteFormat. When parsing fails the key is left out of the map, whereas
					// a missing value is stored as an empty string.
					if (createTime.length() > 0) {
						try {
							map.put("create_datetime", DateUtils.formatDate(
									DateUtils.parseDate(createTime, DateUtils.compactDateTimeFormat),
									DateUtils.dateMinuteFormat));
						} catch (Exception ex) {
							// 时间无法解析时不填入该项
						}
					} else {
						map.put("create_datetime", "");
					}
					
					deals.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
