/*
 * Opens the system picker over external-storage images for the evidence screen, then dismisses the
 * popup and clears its animation.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

final class AddEvidenceGalleryListener implements View.OnClickListener {

    final AddCarEvidenceActivity activity;
    private final int requestCode;

    AddEvidenceGalleryListener(AddCarEvidenceActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picker result comes back under the given code plus 100, e.g. code 1 returns as 101,
        // so the activity must check for the offset value.
        activity.startActivityForResult(intent, requestCode + 100);
        activity.popupWindow.dismiss();
        activity.popupLayout.clearAnimation();
    }
}
