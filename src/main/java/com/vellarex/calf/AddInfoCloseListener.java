/*
 * Click handler that dismisses the car info popup and clears its layout animation, the same steps
 * as the cancel listener.
 */
package com.vellarex.calf;

import android.view.View;

final class AddInfoCloseListener implements View.OnClickListener {

    final AddCarInfoActivity activity;

    AddInfoCloseListener(AddCarInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        activity.popupLayout.clearAnimation();
    }
}
