/*
 * Handles the server reply to saving goods from AddGoodsActivity. On a "0000" status it copies the
 * returned order id and update time into the activity's goods and clears the cache directory. It
 * then marks the goods saved and returns them with result code 100 before finishing. Any other
 * status toasts a failure, and a network failure hides the loading view and toasts.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class SaveGoodsCallback extends EventReporter.Callback {

	final AddGoodsActivity activity; 
	SaveGoodsCallback(AddGoodsActivity target) { activity = target;} 

	@Override
	public final void onSuccess(String content) {
		Log.i("信息","发送货物信息反馈："+content);
		// Loading is hidden before parsing, so it is cleared whether the reply succeeds, fails or
		// cannot be parsed.
		activity.hideLoading();
		try { 
			JSONObject jsonObject = new JSONObject(content);
			if (jsonObject.getString("statusCode").equals("0000")) { 
				activity.showToast("保存货物信息成功！");
				
				// Without an order_id in the reply, the activity keeps its existing orderId, and
				// that value is what is returned below.
				if (jsonObject.has("order_id") && !jsonObject.isNull("order_id")) { 
					activity.orderId = jsonObject.getString("order_id");
					activity.goods.setOrderId(activity.orderId);
				}
				if (jsonObject.has("update_datetime") && !jsonObject.isNull("update_datetime")) { 
					activity.goods.setUpdateTime(jsonObject.getString("update_datetime"));
				}
				// 清除缓存目录
				FileUtils.clearDirectory(activity.getCacheDir()); 
				// The result extras carry is_add_ok=true, the order id and the updated goods
				// object. The intent names MainActivity, but it is delivered through setResult to
				// whichever activity started this one.
				Intent backData = new Intent() ;
				Bundle bundle = new Bundle() ;
				bundle.putBoolean("is_add_ok", true) ;
				bundle.putString("order_id", activity.orderId) ;
				bundle.putSerializable("goods", activity.goods) ;
				backData.setClass(activity.getApplication(), MainActivity.class) ;
				backData.putExtras(bundle) ;  
				
				// Marked saved before setResult and finish, so the activity has recorded the save
				// before it closes.
				activity.markGoodsSaved() ;
				activity.setResult(100, backData);
				activity.finish(); 
			} else {
				activity.showToast("添加货物信息失败！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
		}
 	}

   
	@Override
	public final void onFailure(Throwable error, String content) {
		activity.hideLoading();
		Toast.makeText(activity.getApplicationContext(), "提交货物信息失败", Toast.LENGTH_SHORT).show();
	}
   
	@Override
	public final void onStart() {
		Log.i("信息", getRequestURI().toString()); 
		super.onStart();
	}
	
}
