package com.vellarex.calf.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 车辆管理列表项对象
 * <p></p>
 */
final class CarViewHolder {

    /**
     * 车辆照片
     */
    ImageView photoView;
    /**
     * 车牌号
     */
    TextView carNumberView;
    /**
     * 车辆类型
     */
    TextView carTypeView;
    /**
     * 司机
     */
    TextView driverNameView;
    /**
     * 联系电话
     */
    TextView telView;
    /**
     * 向右删除按钮
     */
    Button enterDeleteButton;

}
