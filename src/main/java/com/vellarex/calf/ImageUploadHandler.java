/*
 * Steps the evidence upload by message code. Code 1 uploads the photo at index msg.arg1, and code
 * 2 submits the evidence. Code 3 opens the goods screen and hides the loader. Code -1 hides the
 * loader and shows an upload-failure toast.
 */
package com.vellarex.calf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ImageUploadHandler extends Handler {

    final AddCarEvidenceActivity activity;

    ImageUploadHandler(AddCarEvidenceActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 上传新的图片
                try {
                    // arg1 carries the photo index; any exception from this upload call is caught
                    // and ignored.
                    int currentIndex = msg.arg1;
                    activity.uploadPhotoAt(currentIndex);
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    activity.submitEvidence();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // 此处提示上传完成
                activity.startGoodsActivity();
                activity.hideLoading();
                break;
            case -1:
                activity.hideLoading();
                Toast.makeText(activity.getApplication(), "上传图片失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
