package com.vellarex.calf.adapter;

import android.view.View;

/**
 * 车辆管理列表车辆项点击事件监听器2
 * <p></p>
 */
final class CarItemClickListener2 implements View.OnClickListener {

    final GoodsAdapter2 adapter;
    private final int position;

    CarItemClickListener2(GoodsAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Used by the photo-only layout. Clicks forward to itemActionCallback2 when one is registered.
     */
    @Override
    public final void onClick(View view) {
        // 点击每一行的方法
        if (adapter.itemActionCallback2 != null) {
            adapter.itemActionCallback2.onClick(position);
        }
    }
}
