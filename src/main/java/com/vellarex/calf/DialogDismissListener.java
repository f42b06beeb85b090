/*
 * Dialog button listener that only dismisses the dialog it belongs to, whichever button was
 * pressed.
 */
package com.vellarex.calf;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final AddGoodsActivity activity;
	DialogDismissListener(AddGoodsActivity target) {activity = target;}
	@Override
	public final void onClick( DialogInterface dialog, int which) {
		dialog.dismiss(); 
	}
 }
