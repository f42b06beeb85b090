/*
 * Opens AddGoodsActivity for a result under request code 1000, passing the goods list's car, org
 * and user ids plus whether the list already holds any goods.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.view.View;

final class GoodsAddClickListener implements View.OnClickListener {
    final GoodsListActivity activity;

    GoodsAddClickListener(GoodsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this.activity.getApplication(), AddGoodsActivity.class);
        intent.putExtra("car_id", this.activity.carId);
        intent.putExtra("org_id", this.activity.orgId);
        intent.putExtra("user_id", this.activity.userId);
        intent.putExtra("hasgoods", this.activity.goods.size() > 0);
        // The result returns to GoodsListActivity's onActivityResult under request code 1000.
        this.activity.startActivityForResult(intent, 1000);
    }
}
