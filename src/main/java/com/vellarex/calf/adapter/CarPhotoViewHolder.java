/*
 * Holds the views of one row in the pending-vehicle list: up to four photos and a delete button.
 */
package com.vellarex.calf.adapter;

import android.widget.Button;
import android.widget.ImageView;

/**
 * 待定车辆 被选列表项对象
 * <p></p>
 */
final class CarPhotoViewHolder {

    /**
     * 车辆照片1
     */
    ImageView carPhoto;

    /**
     * Further photo slots after carPhoto, in the same row.
     */
    ImageView carPhoto2;
    ImageView carPhoto3;
    ImageView carPhoto4;
    /**
     * 向右删除按钮
     */
    Button enterDeleteButton;
}
