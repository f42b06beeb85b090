/*
 * Closes the image-source popup on the add-driver screen: it dismisses the window and stops any
 * animation still running on its layout.
 */
package com.vellarex.calf;

import android.view.View;

/**
 * 添加司机页面图片选择弹出框关闭监听器
 * <p></p>
 */
final class DriverPopupCloseListener implements View.OnClickListener {

    final AddDriverActivity activity;

    DriverPopupCloseListener(AddDriverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.popupWindow.dismiss();
        activity.popupLayout.clearAnimation();
    }
}
