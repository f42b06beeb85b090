/*
 * Checks the old password before a password change in MainActivity. It shows a progress message
 * while the request runs, and on a "0000" status it closes the popup menu, if there is one, and
 * starts UpdatePwdActivity with the old password and the user's user_id. A different status, a
 * body that cannot be decoded or parsed, and a transport failure all toast the same check-failure
 * message.
 */
package com.vellarex.calf;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;

import org.apache.http.Header;
import org.json.JSONObject;

final class PwdCheckCallback extends EventReporter.Callback {
    final MainActivity activity;
    /**
     * The password being checked, passed on as the old_pwd extra once the server accepts it.
     */
    private final String oldPassword;

    PwdCheckCallback(MainActivity activity, String oldPassword) {
        this.activity = activity;
        this.oldPassword = oldPassword;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
        this.activity.hideLoading();
        super.onFailure(statusCode, headers, data, throwable);
        Toast.makeText(this.activity.getApplication(), R.string.check_pwd_failure, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onStart() {
        String tip = this.activity.getResources().getString(R.string.check_old_pwd);
        this.activity.showProgress(tip);
        super.onStart();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] data) {
        // Loading is hidden first, so every outcome below closes the progress view.
        this.activity.hideLoading();
        super.onSuccess(statusCode, headers, data);
        try {
            String result = new String(data, "utf-8");
            Log.d("onsuccess", result);
            JSONObject json = new JSONObject(result);
            if (!json.isNull("statusCode") && json.getString("statusCode").equals("0000")) {
                if (this.activity.popupMenu != null) {
                    this.activity.popupMenu.dismiss();
                }
                Intent intent = new Intent();
                intent.setClass(this.activity.getApplication(), UpdatePwdActivity.class);
                intent.putExtra("old_pwd", this.oldPassword);
                intent.putExtra("user_id", this.activity.userInfo.getString("user_id"));
                this.activity.startActivity(intent);
            } else {
                Toast.makeText(this.activity.getApplication(), R.string.check_pwd_failure, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this.activity.getApplication(), R.string.check_pwd_failure, Toast.LENGTH_LONG).show();
        }
    }
}
