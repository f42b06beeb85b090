/*
 * Launches the camera for one numbered photo slot of the car info screen and then closes the
 * popup. It builds a timestamp-named JPEG path under the activity's photo directory and remembers
 * that File in photoFiles under the slot's code. It also passes the file as the capture output.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.HashMap;

final class AddInfoCameraListener implements View.OnClickListener {

    final AddCarInfoActivity activity;
    private final int requestCode;

    AddInfoCameraListener(AddCarInfoActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File file = new File(activity.photoDirectory + System.currentTimeMillis()
                + ".jpg");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        // The map is created on the first capture if it has not been set yet.
        if (activity.photoFiles == null) {
            activity.photoFiles = new HashMap<String, File>();
        }
        // The key is the request code as a decimal string, e.g. "3"; a later capture for the same
        // slot replaces the earlier file.
        activity.photoFiles.put(String.valueOf(requestCode), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

        Log.e("tackPhoto", file.getPath());

        activity.startActivityForResult(intent, requestCode);
        activity.popupWindow.dismiss();
        activity.popupLayout.clearAnimation();
    }
}
