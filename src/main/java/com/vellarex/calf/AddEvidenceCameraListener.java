/*
 * Takes a photo with the system camera into a new timestamp-named JPEG under the evidence
 * activity's photo directory. It records the file's absolute path in tempPhotoPath so the activity
 * can find the image when the result returns, then closes the picker popup.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;

final class AddEvidenceCameraListener implements View.OnClickListener {
    final AddCarEvidenceActivity activity;

    /**
     * Passed unchanged to startActivityForResult so the activity can match the capture result to
     * this button.
     */
    private final int requestCode;

    AddEvidenceCameraListener(AddCarEvidenceActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is the current time in milliseconds plus ".jpg", appended directly to
        // photoDirectory, so that string must already end with a path separator.
        File file = new File(activity.photoDirectory + System.currentTimeMillis()
                + ".jpg");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }

        activity.tempPhotoPath = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file));

        Log.e("tackPhoto", file.getPath());
        activity.startActivityForResult(intent, requestCode);
        activity.popupWindow.dismiss();
        activity.popupLayout.clearAnimation();
    }
}
