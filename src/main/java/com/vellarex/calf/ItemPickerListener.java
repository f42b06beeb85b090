/*
 * Writes the label at the chosen dialog index onto selectNumberButton; which must index the same
 * items array the dialog was built from.
 */
package com.vellarex.calf;

import android.content.DialogInterface;

final class ItemPickerListener implements
DialogInterface.OnClickListener {

    final AddCarInfoActivity activity;
    private final String[] items;

    ItemPickerListener(AddCarInfoActivity activity, String[] items) {
        this.activity = activity;
		this.items = items;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectNumberButton.setText(items[which]);
	}
}
