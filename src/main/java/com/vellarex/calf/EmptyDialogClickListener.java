/*
 * Dialog click listener held by the main activity; its onClick is empty, so a press runs no action
 * of its own.
 */
package com.vellarex.calf;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements
DialogInterface.OnClickListener {
    final MainActivity activity;

    EmptyDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}

}
