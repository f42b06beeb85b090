package com.vellarex.calf.adapter;

import android.view.View;

/**
 * 待定车辆 被选列表车辆项删除按钮点击事件监听器
 * <p></p>
 */
final class CarDeleteClickListener2 implements View.OnClickListener {

    final GoodsAdapter2 adapter;
    private final int position;

    CarDeleteClickListener2(GoodsAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Same rule as the text layout: only delete mode forwards to itemActionListener2.onDelete.
     */
    @Override
    public final void onClick(View view) {
        // 删除模式
        if (adapter.deleteMode) {
            // 点击拔行 右侧删除区域
            if (adapter.itemActionListener2 != null) {
                adapter.itemActionListener2.onDelete(position);
            }
        }
    }
}
