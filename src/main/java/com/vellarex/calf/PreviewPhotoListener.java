/*
 * Opens PreviewPictureActivity for one photo option and then dismisses the evidence popup. The
 * option's value is passed as the file_url extra.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.view.View;

import com.vellarex.calf.model.Option;

final class PreviewPhotoListener implements View.OnClickListener {

    final AddCarEvidenceActivity activity;
    private final Option photo;

	PreviewPhotoListener(AddCarEvidenceActivity activity, Option photo) {
        this.activity = activity;
		this.photo = photo;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity.getApplication(), PreviewPictureActivity.class);
		// islocal is the inverse of enabled: a disabled option is flagged as local and an enabled
		// one as not local.
		intent.putExtra("islocal", !photo.enabled);
		intent.putExtra("file_url", photo.value);
		activity.startActivity(intent);
		activity.popupWindow.dismiss();
		activity.popupLayout.clearAnimation();
	}

}
