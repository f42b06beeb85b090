package com.vellarex.calf.adapter;

import android.view.View;

/**
 * 车辆管理列表车辆项（照片布局）点击事件监听器
 * <p></p>
 */
final class CarPhotoItemClickListener implements View.OnClickListener {

    final CarAdapter adapter;
    private final int position;

    CarPhotoItemClickListener(CarAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Used by the photo-only layout. Clicks forward to onCarClickListener when one is registered.
     */
    @Override
    public final void onClick(View view) {
        // 点击每一行的方法
        if (adapter.onCarClickListener != null) {
            adapter.onCarClickListener.onClick(position);
        }
    }
}
