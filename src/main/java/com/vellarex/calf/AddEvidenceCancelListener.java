/*
 * On click, dismisses the evidence activity's popup window and clears any animation running on its
 * popup layout.
 */
package com.vellarex.calf;

import android.view.View;

final class AddEvidenceCancelListener implements View.OnClickListener {

    final AddCarEvidenceActivity activity;

    AddEvidenceCancelListener(AddCarEvidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        activity.popupLayout.clearAnimation();
    }
}
