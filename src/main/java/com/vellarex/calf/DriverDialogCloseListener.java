/*
 * Click listener that closes AddDriverActivity's popup window and stops any animation still
 * running on its layout.
 */
package com.vellarex.calf;

import android.view.View;

final class DriverDialogCloseListener implements View.OnClickListener {
	final AddDriverActivity activity;
	DriverDialogCloseListener(AddDriverActivity target) {activity = target;}
	@Override
	public final void onClick(View view) {
		activity.popupWindow.dismiss();
		activity.popupLayout.clearAnimation(); 
	}	
 }
