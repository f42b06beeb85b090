/*
 * Handles the two messages that drive the add-driver screen's photo uploads. Message 1 moves the
 * upload chain on to the next photo slot. Message 2 ends the chain: it hides the loading view,
 * resets the attachment map and shows the message text as a toast.
 */
package com.vellarex.calf;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;

/**
 * 添加司机消息回调handler
 * <p></p>
 */
final class AddDriverHandler extends Handler {

    final AddDriverActivity activity;

    AddDriverHandler(AddDriverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Here msg.obj must be a numeric String holding the slot that just finished, or
                // the parse throws NumberFormatException. For example, "1" makes the activity
                // upload slot 2, so the uploads run one after another.
                int prePosition = Integer.valueOf((String) msg.obj);
                activity.uploadPhoto(prePosition + 1);
                break;
            case 2:
                activity.hideLoading();
                // With a positive driverId, slots "1" and "2" are refilled from the driver's
                // stored accy_license and accy_trading values. Otherwise every cached attachment
                // is dropped.
                if(activity.driverId > 0) {
                    try {
                        String accyLicense = activity.driverInfo.getString("accy_license");
                        String accyTrading = activity.driverInfo.getString("accy_trading");
                        activity.accyValues.put(String.valueOf(1), accyLicense);
                        activity.accyValues.put(String.valueOf(2), accyTrading);
                    } catch (JSONException e) {// ignore
                        e.printStackTrace();
                    }
                } else {
                    activity.accyValues.clear();
                }
                // In case 2, msg.obj carries the text that the user sees.
                Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
