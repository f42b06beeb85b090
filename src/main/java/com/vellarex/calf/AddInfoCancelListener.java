/*
 * On click, dismisses the car info activity's popup window and clears any animation running on its
 * layout.
 */
package com.vellarex.calf;

import android.view.View;

final class AddInfoCancelListener implements View.OnClickListener {

    final AddCarInfoActivity activity;

    AddInfoCancelListener(AddCarInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        activity.popupLayout.clearAnimation();
    }
}
