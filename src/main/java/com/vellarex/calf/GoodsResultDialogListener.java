/*
 * Dialog button listener that returns result code 100 from AddGoodsActivity and closes it,
 * whichever button was pressed.
 */
package com.vellarex.calf;

import android.content.DialogInterface;

final class GoodsResultDialogListener implements DialogInterface.OnClickListener {
	final AddGoodsActivity activity;
	GoodsResultDialogListener(AddGoodsActivity target) {activity = target;}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.setResult(100);
		activity.finish();
	}
 }
