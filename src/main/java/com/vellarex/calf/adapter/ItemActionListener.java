package com.vellarex.calf.adapter;

/**
 * 货源信息页面（订单列表项）点击事件监听接口
 * <p></p>
 */
public interface ItemActionListener {
    /**
     * 列表项点击事件
     * @param position 当前项index
     */
    void onClick(int position);
}
