package com.vellarex.calf.adapter;

/**
 * 车辆管理列表车辆项点击事件监听器
 * <p></p>
 */
public interface OnCarClickListener {
    /**
     * 列表项点击事件
     * @param position 当前项index
     */
    void onClick(int position);
}
