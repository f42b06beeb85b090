/*
 * Opens the gallery for one photo slot of the add-driver screen, then closes the image-source
 * popup. The chosen image comes back to the activity's result handler under this slot's request
 * code.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * 添加司机页面图片本地选择点击事件监听器
 * <p></p>
 */
final class PickPhotoListener implements View.OnClickListener {

    final AddDriverActivity activity;
    private final int position;

    PickPhotoListener(AddDriverActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // For slot 2 the request code is 102. Camera requests use the bare slot number, so the two
        // stay apart while slots are below 100.
        Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 请求码+100,与拍照区分
        activity.startActivityForResult(choosePhotoIntent, 100 + position);
        // 相册跳转后，pop窗体消失
        activity.popupWindow.dismiss();
        activity.popupLayout.clearAnimation();
    }
}
