/*
 * Starts the camera for one photo slot. Before launching, it picks a timestamp-named target file
 * in the activity's storage directory and records that file in the activity's photoFiles map under
 * the slot number. The result handler can then find the file once the camera returns. After
 * launching, it closes the image-source popup.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.HashMap;

/**
 * 添加司机页面拍照点击手势事件监听器
 * <p></p>
 */
final class TakePhotoListener implements View.OnClickListener {

    final AddDriverActivity activity;
    private final int position;

    TakePhotoListener(AddDriverActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //定义图片保存路径：以时间戳命名
        File photoFile = new File(activity.storageDir + System.currentTimeMillis() +".jpg");
        // 判断文件是否存在
        if (!photoFile.exists()) {
            // Only the parent directory is created here; the camera app writes the image file
            // itself.
            photoFile.getParentFile().mkdirs();// 创建文件夹
        }
        //保存图片路径
        if(activity.photoFiles == null) {
            activity.photoFiles = new HashMap<String,File>();
        }
        // The map is keyed by the slot as a String. A second shot in the same slot replaces the
        // earlier file entry.
        activity.photoFiles.put(String.valueOf(position), photoFile);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
        Log.e("tackPhoto", photoFile.getPath());
        // The bare slot number is the request code, which keeps it apart from gallery codes, which
        // are 100 plus the slot.
        activity.startActivityForResult(takePhotoIntent,position);
        // 相机跳转后，pop窗体消失
        activity.popupWindow.dismiss();
        activity.popupLayout.clearAnimation();
    }
}
