/*
 * Edit mode of the car evidence form. On create, it reads the car, org and user ids from the
 * launching intent and posts them to the car detail URL, with the reply going to
 * UpdateEvidenceResponseHandler. fillCarDetail turns a detail reply with status "0000" into field
 * values: company name, driver phone, eight photos and whether goods exist. It also makes the add
 * button visible.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.vellarex.calf.util.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改车辆证据
 *
 */
public class UpdateCarEvidenceActivity extends AddCarEvidenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after the parent's onCreate, so it affects only code that runs after this point, not
		// the parent's setup.
		isEdit = true;
		try {

			// A missing extra reads as null, and that null is what gets put into the request.
			Intent intent = getIntent();
			carId = intent.getStringExtra("car_id");
			orgId = intent.getStringExtra("org_id");
			userId = intent.getStringExtra("user_id");

			RequestParams params = new RequestParams();
			params.put("car_id", carId);
			params.put("org_id", orgId);
			params.put("user_id", userId);

			// The request is asynchronous, so the form is filled later, when the handler receives
			// the reply.
			EventReporter.sendEvent(ServerConfig.getCarDetailUrl, params, new UpdateEvidenceResponseHandler(this));
		} catch (Exception e) {
			try{
				e.printStackTrace();
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}
		// Runs whether or not the request was sent, since exceptions above are caught and only
		// printed.
		setNextButtonConfirm();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		return ;
	}

	// 解析车辆详情并填充界面
	static void fillCarDetail(UpdateCarEvidenceActivity activity, String content) {
		try {
			JSONObject object = new JSONObject(content);
			if (object.has("statusCode") && !object.isNull("statusCode")
					&& object.getString("statusCode").equals("0000")) {
				JSONObject jsonObject = object.getJSONObject("data");
				// org.json's isNull is true both for a missing key and for JSON null, so either
				// case becomes an empty string.
				activity.orderId = jsonObject.isNull("order_id") ? "" : jsonObject.getString("order_id");
				String companyName;
				if (jsonObject.isNull("com_name")) {
					companyName = "";
				} else {
					companyName = jsonObject.getString("com_name");
				}
				activity.companyNameEdit.setText(companyName);
				String driverTel;
				if (jsonObject.isNull("driver_tel")) {
					driverTel = "";
				} else {
					driverTel = jsonObject.getString("driver_tel");
				}
				activity.driverTelEdit.setText(driverTel);
				// Slots 1 to 8 each get a photo URL from the key ending in _url and a second value
				// from the matching plain key. For example, accy_driver_url and accy_driver go to
				// slot 1.
				activity.setPhoto(1, jsonObject.isNull("accy_driver_url") ? "" : jsonObject.getString("accy_driver_url"),
						jsonObject.isNull("accy_driver") ? "" : jsonObject.getString("accy_driver"), true);
				activity.setPhoto(2, jsonObject.isNull("accy_license_url") ? "" : jsonObject.getString("accy_license_url"),
						jsonObject.isNull("accy_license") ? "" : jsonObject.getString("accy_license"), true);
				activity.setPhoto(3, jsonObject.isNull("accy_id_url") ? "" : jsonObject.getString("accy_id_url"),
						jsonObject.isNull("accy_id") ? "" : jsonObject.getString("accy_id"), true);
				activity.setPhoto(4, jsonObject.isNull("accy_front_url") ? "" : jsonObject.getString("accy_front_url"),
						jsonObject.isNull("accy_front") ? "" : jsonObject.getString("accy_front"), true);
				activity.setPhoto(5, jsonObject.isNull("accy_side_url") ? "" : jsonObject.getString("accy_side_url"),
						jsonObject.isNull("accy_side") ? "" : jsonObject.getString("accy_side"), true);
				activity.setPhoto(6, jsonObject.isNull("accy_back_url") ? "" : jsonObject.getString("accy_back_url"),
						jsonObject.isNull("accy_back") ? "" : jsonObject.getString("accy_back"), true);
				activity.setPhoto(7, jsonObject.isNull("accy_business_url") ? "" : jsonObject.getString("accy_business_url"),
						jsonObject.isNull("accy_business") ? "" : jsonObject.getString("accy_business"), true);
				activity.setPhoto(8, jsonObject.isNull("accy_trading_url") ? "" : jsonObject.getString("accy_trading_url"),
						jsonObject.isNull("accy_trading") ? "" : jsonObject.getString("accy_trading"), true);
				activity.driverTelEdit.setText(driverTel);
				activity.companyNameEdit.setText(companyName);
				// A count of 3 sets hasGoods true and 0 sets it false. A value that is not an int
				// leaves hasGoods as it was, because the exception is swallowed.
				if (jsonObject.has("goods_note_count") && !jsonObject.isNull("goods_note_count")) {
					try {
						activity.hasGoods = jsonObject.getInt("goods_note_count") > 0;
					} catch (Exception e) {
					}
				}
				// The label changes only when goods exist, but the button is shown on every
				// successful reply.
				if (activity.hasGoods) {
					activity.addButton.setText("货物列表");
				}
				activity.addButton.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
