package com.vellarex.calf.adapter;

/**
 * 车辆管理列表车辆项删除按钮点击事件监听接口
 * <p></p>
 */
public interface OnCarDeleteListener {
    /**
     * 删除按钮点击事件
     * @param position 当前项index
     */
    void onDelete(int position);
}
