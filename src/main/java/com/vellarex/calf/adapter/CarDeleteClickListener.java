package com.vellarex.calf.adapter;

import android.view.View;

/**
 * 车辆管理列表车辆项删除按钮点击事件监听器
 * <p></p>
 */
final class CarDeleteClickListener implements View.OnClickListener {

    final CarAdapter adapter;
    private final int position;

    CarDeleteClickListener(CarAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Outside delete mode the button click is ignored. In delete mode it goes to
     * onCarDeleteListener.onDelete with the bound position.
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
