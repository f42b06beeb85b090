/*
 * Sends a tap on a waybill row, with its position, to the adapter's ItemActionListener.
 */
package com.vellarex.calf.adapter;

import android.view.View;

/**
 * 货源信息页面（订单列表项）点击事件监听器
 * <p></p>
 */
final class GoodsItemClickListener implements View.OnClickListener {

    final GoodsAdapter adapter;
    private final int position;

    GoodsItemClickListener(GoodsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The listener is looked up when the click happens, and a null listener makes the tap a
        // no-op.
        if (adapter.itemActionListener != null) {
            adapter.itemActionListener.onClick(position);
        }
    }
}
