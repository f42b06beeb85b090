/*
 * Sends a waybill row's delete-button tap, with the row's position, to the adapter's
 * ItemActionCallback.
 */
package com.vellarex.calf.adapter;

import android.view.View;

/**
 * 货源信息页面（订单列表项）删除按钮点击事件监听器
 * <p></p>
 */
final class GoodsDeleteClickListener implements View.OnClickListener {

    final GoodsAdapter adapter;
    private final int position;

    GoodsDeleteClickListener(GoodsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The callback is read at click time, so one registered after the row was bound still
        // receives the tap. With none set, the tap is ignored.
        if (adapter.itemActionCallback != null) {
            adapter.itemActionCallback.onDelete(position);
        }
    }
}
