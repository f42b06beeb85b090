/*
 * Finishes the picture preview screen when its close view is clicked.
 */
package com.vellarex.calf;

import android.view.View;

final class PreviewCloseListener implements View.OnClickListener {
	final PreviewPictureActivity activity;

	PreviewCloseListener(PreviewPictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
