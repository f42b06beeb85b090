/*
 * Handles the change-password request for UpdatePwdActivity. onStart shows a submitting message,
 * and a reply hides the loader and reads the body as UTF-8 JSON. Only a non-null statusCode of
 * "0000" counts as success. Success toasts the success text, saves the new password, stores it as
 * oldPassword and finishes the screen. A different code, a missing code, an exception while
 * parsing or an HTTP failure toasts the failure text.
 */
package com.vellarex.calf;

import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;

import org.apache.http.Header;
import org.json.JSONObject;

final class PasswordUpdateHandler extends EventReporter.Callback {
	final UpdatePwdActivity activity;

	private final String successMessage;
	private final String failMessage;
    private final String newPassword;

    /**
     * The failure text comes before the success text in the arguments, the reverse of the field
     * order.
     */
    PasswordUpdateHandler(UpdatePwdActivity activity, String failMessage, String successMessage, String newPassword) {
        this.activity = activity;
        this.failMessage = failMessage;
        this.successMessage = successMessage;
        this.newPassword = newPassword;
    }


    @Override
	public void onStart() {
		activity.showProgress(activity.getResources().getString(R.string.submiting));
		super.onStart();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
		activity.hideLoading();
		super.onFailure(statusCode, headers, body, error);
		Toast.makeText(activity.getApplication(), failMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] body) {
		super.onSuccess(statusCode, headers, body);
		activity.hideLoading();
		try {
			String str = new String(body, "utf-8");
			JSONObject jsonObject = new JSONObject(str);
			if (jsonObject.has("statusCode") && !jsonObject.isNull("statusCode")) {
				if (jsonObject.getString("statusCode").equals("0000")) {
					Toast.makeText(activity.getApplication(), successMessage, Toast.LENGTH_LONG).show();
					UpdatePwdActivity.savePassword(activity, newPassword);
                    activity.oldPassword = newPassword;
					activity.finish();
				} else {
					Toast.makeText(activity.getApplication(), failMessage, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(activity.getApplication(), failMessage, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(activity.getApplication(), failMessage, Toast.LENGTH_LONG).show();
		}
	}
}
