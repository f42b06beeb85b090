/*
 * Forwards a list item's delete action to GoodsListActivity, passing the item's position to
 * removeGoods.
 */
package com.vellarex.calf;

import com.vellarex.calf.adapter.ItemActionCallback;

final class GoodsItemActionListener implements ItemActionCallback {
	final GoodsListActivity activity;
	GoodsItemActionListener(GoodsListActivity target) { activity = target; }
	@Override
	public final void onDelete(int position) {
		activity.removeGoods(position);
	}
}
