package com.vellarex.calf.adapter;

import android.view.View;

/**
 * 待定车辆 被选列表车辆项删除按钮点击事件监听器
 * <p></p>
 */
final class CarPhotoDeleteClickListener implements View.OnClickListener {

    final CarAdapter adapter;
    private final int position;

    CarPhotoDeleteClickListener(CarAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Same rule as the text layout: only delete mode forwards to onCarDeleteListener.onDelete.
     */
    @Override
    public final void onClick(View view) {
        // 删除模式
        if (adapter.deleteMode) {
            // 点击拔行 右侧删除区域
            if (adapter.onCarDeleteListener != null) {
                adapter.onCarDeleteListener.onDelete(position);
            }
        }
    }
}
