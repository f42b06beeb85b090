/*
 * Confirms a car deletion from a dialog: on click it posts the car_id of the row at the stored
 * position, shows a progress message and hands the reply to DeleteItemHandler along with the same
 * position.
 */
package com.vellarex.calf;

import android.content.DialogInterface;

import com.loopj.android.http.RequestParams;
import com.vellarex.calf.util.EventReporter;

import java.util.HashMap;

final class DeleteCarDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final int position;

    DeleteCarDialogListener(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RequestParams params = new RequestParams();
        // The position is fixed when the dialog is built and must still index carData at click
        // time.
        params.put("car_id", ((HashMap) this.activity.carData.get(this.position)).get("car_id").toString());
        this.activity.showProgress("正在删除数据...");
        EventReporter.sendEvent(ServerConfig.deleteCarInfoUrl, params, new DeleteItemHandler(this, this.position));
    }
}
