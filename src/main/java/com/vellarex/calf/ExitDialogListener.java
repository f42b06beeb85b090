/*
 * Exits the app from a dialog: it broadcasts the exit action, clears the logged-in flag and the
 * external cache directory, finishes the activity and then ends the process.
 */
package com.vellarex.calf;

import android.content.DialogInterface;
import android.content.Intent;

import com.vellarex.calf.util.FileUtils;

final class ExitDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExitDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.sendBroadcast(new Intent("com.vellarex.calf.exit"));
        ServerConfig.isLoggedIn = false;
        FileUtils.clearDirectory(this.activity.getExternalCacheDir());
        this.activity.finish();
        System.exit(0);
    }
}
