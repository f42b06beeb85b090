package com.vellarex.calf.adapter;

import android.view.View;

/**
 * 车辆管理列表车辆项点击事件监听器
 * <p></p>
 */
final class CarItemClickListener implements View.OnClickListener {

    final CarAdapter adapter;
    private final int position;

    CarItemClickListener(CarAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Row clicks go to onCarClickListener.onClick, and do nothing when it is unset.
     */
    @Override
    public final void onClick(View view) {
        // 点击每一行的方法
        if (adapter.onCarClickListener != null) {
            adapter.onCarClickListener.onClick(position);
        }
    }
}
