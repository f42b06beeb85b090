/*
 * Opens AddGoodsActivity for the goods item that was tapped in GoodsListActivity. It passes the
 * list's car, org and user ids, the item's order id, the item itself and a hasgoods flag. It
 * starts for a result with request code 1001.
 */
package com.vellarex.calf;

import android.content.Intent;

import com.vellarex.calf.adapter.ItemActionListener;
import com.vellarex.calf.model.ExtendedInfo;

import java.io.Serializable;

final class GoodsItemClickListener implements ItemActionListener {
	final GoodsListActivity activity;
	GoodsItemClickListener(GoodsListActivity target) { activity = target; }
	
	@Override
	public final void onClick(int position) {
		Intent intent = new Intent();
		intent.setClass(activity.getApplication(), AddGoodsActivity.class) ;
		
		intent.putExtra("car_id", activity.carId) ;
		intent.putExtra("org_id", activity.orgId) ;
		intent.putExtra("user_id", activity.userId) ;
		
		// The goods element must be both an ExtendedInfo and Serializable, or one of these casts
		// throws ClassCastException.
		intent.putExtra("order_id", ((ExtendedInfo) activity.goods.get(position)).getOrderId() ) ;
		intent.putExtra("goods", (Serializable) activity.goods.get(position)) ;
		intent.putExtra("hasgoods", true) ;
		activity.startActivityForResult(intent, 1001);
	}
}
