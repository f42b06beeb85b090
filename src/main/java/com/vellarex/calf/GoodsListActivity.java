/*
 * Lists the goods records of one car, loaded page by page from ServerConfig.getGoodsNoteListUrl
 * and kept in the goods list that GoodsAdapter displays. Car, org and user ids come from the
 * launching Intent and are refreshed by onNewIntent. appendGoods turns each JSON item into an
 * ExtendedInfo, reusing its generic fields for weight, unit, remark, expend and income, and either
 * appends or prepends the batch. Item clicks, removals and list pull events are routed to helper
 * listener objects built with this activity. Results coming back for requestAdd and requestEdit
 * with code 100 are merged into the list by applyResultGoods.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.vellarex.calf.adapter.GoodsAdapter;
import com.vellarex.calf.adapter.ItemActionCallback;
import com.vellarex.calf.adapter.ItemActionListener;
import com.vellarex.calf.base.BaseActivity;
import com.vellarex.calf.model.BaseInfo;
import com.vellarex.calf.model.ExtendedInfo;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.widget.AutoListView;
import com.vellarex.calf.widget.ListViewListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示记录货物信息的列表
 */
public class GoodsListActivity extends BaseActivity {
	private Button backButton;
	private Button addGoodsButton;

	AutoListView goodsListView;
	GoodsAdapter goodsAdapter;
	/**
	 * Backing list of ExtendedInfo shared with goodsAdapter; every change here is followed by
	 * notifyDataSetChanged.
	 */
	ArrayList goods = new ArrayList();
	/**
	 * Starts empty, so without a car_id extra the list request sends an empty car_id.
	 */
	String carId = "";
	protected String orgId;
	protected String userId;
	
	/**
	 * onActivityResult handles requestAdd and requestEdit.
	 */
	private final int requestAdd = 1000;
	private final int requestEdit = 1001;
	private final int requestRemove = 1002;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		
		addGoodsButton = (Button)findViewById(R.id.btn_add_goods);
		addGoodsButton.setOnClickListener(new GoodsAddClickListener(this));
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(new GoodsBackClickListener(this));
		
		goodsListView = (AutoListView) findViewById(R.id.alst_goods);
		goodsListView.setListViewListener(loadMoreListener);
		
		goodsAdapter = new GoodsAdapter(getApplication(), goods);
		goodsAdapter.setItemActionListener(itemActionListener);
		goodsAdapter.setItemActionCallback(itemRemoveListener);
		goodsListView.setAdapter(goodsAdapter);
	
		try {
			if (getIntent().hasExtra("car_id")){
				carId = getIntent().getStringExtra("car_id");
			}
			
			if (getIntent().hasExtra("org_id")){
				orgId = getIntent().getStringExtra("org_id");
			}
			
			if (getIntent().hasExtra("user_id")){
				userId = getIntent().getStringExtra("user_id");
			}
				
		
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
		// The list is emptied before the first load, which uses loadNew true so results are
		// appended in server order.
		goods.clear();
		loadGoods(null, true);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (intent.hasExtra("car_id"))
			carId = intent.getStringExtra("car_id");
		
		// setIntent makes later getIntent calls return the new Intent, so the checks below read
		// its extras; keys absent from it keep their previous values. The list is not reloaded
		// here.
		setIntent(intent);
		
		if (getIntent().hasExtra("car_id")){
			carId = getIntent().getStringExtra("car_id");
		}
		
		if (getIntent().hasExtra("org_id")){
			orgId = getIntent().getStringExtra("org_id");
		}
		
		if (getIntent().hasExtra("user_id")){
			userId = getIntent().getStringExtra("user_id");
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		switch(requestCode){
		case requestAdd:{
			// Only result code 100 is merged; any other code leaves the list as it is.
			if(resultCode == 100){
				applyResultGoods(data, true);
			}
		}
		break;
		
		case requestEdit:{
			if(resultCode == 100){
				applyResultGoods(data, false);
			}
		}
		break;
		}
	}

	private ItemActionListener itemActionListener = new GoodsItemClickListener(this);
	
	private ItemActionCallback itemRemoveListener = new GoodsItemActionListener(this);
	
	/**
	 * Loads the page before the given time with loadNew false, so appendGoods inserts those
	 * results at the front of the list.
	 */
	void loadGoodsBefore(String beforeDateTime) {
		loadGoods(beforeDateTime, false);
	}
	
	private void loadGoods(final String beforeDateTime, final boolean loadNew) {
		RequestParams params = new RequestParams();
		// 时间格式为14位时才按时间分页
		if (beforeDateTime != null && beforeDateTime.length() == 14)
			params.put("before_dt", beforeDateTime);
		
		// The ids are sent even when null or empty; only before_dt is conditional.
		params.put("car_id", carId);
		params.put("user_id", userId);
		params.put("org_id", orgId);
		
		EventReporter.sendEvent(ServerConfig.getGoodsNoteListUrl, params,new GoodsListCallback(this, loadNew));
	}
	
	void appendGoods(JSONArray array, boolean loadNew) {
		for (int i = 0; i < array.length(); ++i) {
			try {
				JSONObject item = array.getJSONObject(i);
				if (item != null) {
					ExtendedInfo extendedInfo = new ExtendedInfo();
					if (!item.isNull("order_id"))
						extendedInfo.setOrderId(item.getString("order_id"));
					if (!item.isNull("goods_name"))
						extendedInfo.setGoodsName(item.getString("goods_name"));
					if (!item.isNull("update_datetime"))
						extendedInfo.setUpdateTime(item.getString("update_datetime"));
					if (!item.isNull("from_address"))
						extendedInfo.setLoadAddress(item.getString("from_address"));
					if (!item.isNull("to_address"))
						extendedInfo.setUnloadAddress(item.getString("to_address"));
					if (!item.isNull("load"))
						extendedInfo.setAddress(item.getString("load"));
					if (!item.isNull("load_unit"))
						extendedInfo.setPhone(item.getString("load_unit"));
					if (!item.isNull("remark"))
						extendedInfo.setName(item.getString("remark"));
					if (!item.isNull("expend"))
						extendedInfo.setRemark(item.getString("expend"));
					if (!item.isNull("income"))
						extendedInfo.setEmail(item.getString("income"));
					
					// With loadNew the item goes to the end. Otherwise item i goes to index i, so
					// a batch of three lands at 0, 1 and 2 ahead of the existing rows, in server
					// order.
					if (loadNew)
						goods.add(extendedInfo);
					else
						goods.add(i, extendedInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// An empty batch shows the no-more-data toast only for a loadNew request; a front-insert
		// request with no items changes nothing.
		if (array.length() > 0) {
			goodsAdapter.notifyDataSetChanged();
			if (loadNew)
				goodsListView.setSelection(0);
		} else if (loadNew) {
			Toast.makeText(getApplication(), "无更多数据", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Ends both the refresh and the load-more indicators; does nothing if the list view is not yet
	 * bound.
	 */
	void stopListLoading() {
		if (goodsListView != null) {
			goodsListView.onRefreshComplete();
			goodsListView.onLoadComplete();
		}
	}
	
	/**
	 * Position indexes goods as shown by the adapter. Records with an order id exist on the
	 * server, so their removal goes through the delete request, with GoodsDeleteCallback given the
	 * position; records without one are dropped locally at once.
	 */
	void removeGoods(int position) {
		BaseInfo item = (BaseInfo) goods.get(position);
		// 已保存到服务器的记录需先请求删除
		if (item != null && item.getOrderId() != null && item.getOrderId().length() != 0) {
			RequestParams params = new RequestParams();
			params.put("order_id", item.getOrderId());
			EventReporter.sendEvent(ServerConfig.deleteGoodsNoteInfoUrl, params, new GoodsDeleteCallback(this, position));
		} else {
			goods.remove(position);
			goodsAdapter.notifyDataSetChanged();
		}
	}

	private ListViewListener loadMoreListener = new GoodsListLoader(this);
	
	/**
	 * Merges a returned ExtendedInfo into goods at index 0. For an edit (add false), the first
	 * entry with the same order id is removed first, so the record moves to the top instead of
	 * appearing twice; an add simply prepends. Without a goods extra, nothing changes.
	 */
	private void applyResultGoods(Intent data, boolean add){
		if (data != null && data.hasExtra("goods")){
			ExtendedInfo extendedInfo = (ExtendedInfo)data.getExtras().get("goods");
			
			if (goods == null)
				goods = new ArrayList();
			
			// With an empty list the record is added directly and the order-id search is skipped.
			if (goods.size() == 0)
				goods.add(extendedInfo);
			else {
				if(!add){
					String orderId = extendedInfo.getOrderId();
					for(int i=0; i < goods.size(); ++i){
						if(((ExtendedInfo)goods.get(i)).getOrderId().equals(orderId)){
							goods.remove(i);
							break;
						}
					}
				}
				goods.add(0,extendedInfo);
			}
				
			goodsAdapter.notifyDataSetChanged();
		}
	}
}
