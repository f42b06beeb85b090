/*
 * Finishes LoginActivity when the dialog button is clicked, without the broadcast or cache
 * clearing that the main screen's exit performs.
 */
package com.vellarex.calf;

import android.content.DialogInterface;

final class LoginExitDialogListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginExitDialogListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
