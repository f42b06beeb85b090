package com.vellarex.calf.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * 运单列表各区域布局子元素对象
 * <p></p>
 */
final class GoodsViewHolder {

    /**
     * 出发地
     */
    TextView departureView;
    /**
     * 目的地
     */
    TextView destinationView;
    /**
     * 货物名称
     */
    TextView goodsNameView;
    /**
     * 更新时间
     */
    TextView updateTimeView;
    /**
     * 删除（取消）按钮
     */
    Button deleteButton;
}
