/*
 * Handles the reply to saving a car evidence record for AddCarEvidenceActivity. On a "0000" status
 * it stores the returned car_id, refreshes the car info, sends message 3 to messageHandler, toasts
 * success and calls onSaveFinished. Any other status, or a body that is not JSON, toasts a failure
 * instead. The wording follows isEdit: a modified message when editing, a created message
 * otherwise.
 */
package com.vellarex.calf;

import android.util.Log;
import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;

import org.json.JSONException;
import org.json.JSONObject;

final class SaveCarEvidenceCallback extends EventReporter.Callback {
    final AddCarEvidenceActivity activity;

    SaveCarEvidenceCallback(AddCarEvidenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String content) {
        this.activity.hideLoading();
        try {
            JSONObject json = new JSONObject(content);
            if (!json.isNull("statusCode") && json.getString("statusCode").equals("0000")) {
                // The id from the reply replaces carId before refreshCarInfo runs, so the refresh
                // sees the saved record's id.
                this.activity.carId = json.getString("car_id");
                this.activity.refreshCarInfo();
                this.activity.messageHandler.sendEmptyMessage(3);
                if (this.activity.isEdit) {
                    Toast.makeText(this.activity.getApplicationContext(), "修改取证车辆信息成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.activity.getApplicationContext(), "创建取证车辆信息成功", Toast.LENGTH_SHORT).show();
                }
                AddCarEvidenceActivity.onSaveFinished(this.activity);
            } else if (this.activity.isEdit) {
                Toast.makeText(this.activity.getApplicationContext(), "修改取证车辆信息失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity.getApplicationContext(), "创建取证车辆信息失败", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this.activity.getApplicationContext(), this.activity.isEdit ? "修改取证车辆信息失败" : "创建取证车辆信息失败", Toast.LENGTH_SHORT).show();
        }
        // The base callback runs last, after all handling of the reply.
        super.onSuccess(content);
    }

    @Override
    public final void onStart() {
        Log.e("onFailure", getRequestURI().toString());
        super.onStart();
    }

    @Override
    public final void onFailure(Throwable error, String content) {
        Log.e("onFailure", content);
        this.activity.hideLoading();
        Toast.makeText(this.activity.getApplicationContext(), "创建取证车辆信息失败", Toast.LENGTH_SHORT).show();
        super.onFailure(error, content);
    }
}
