/*
 * Screen for changing a car password. onCreate takes the old password and user id from the intent.
 * The submit click checks the new password locally before posting user id, old and new password to
 * the reset URL, with PasswordUpdateHandler handling the reply. showPasswordLevel maps a
 * password's strength to one of three radio buttons. savePassword updates the stored user info and
 * remembered password afterwards.
 */
package com.vellarex.calf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.vellarex.calf.base.BaseActivity;
import com.vellarex.calf.base.GlobalConfig;

import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.PasswordUtils;
import com.vellarex.calf.util.SettingsStore;

import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

	EditText newPwdEdit;
	private EditText confirmPwdEdit;
	RadioGroup levelGroup;

	String oldPassword;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pwd);

		newPwdEdit = (EditText) findViewById(R.id.edt_pwd);
		newPwdEdit.addTextChangedListener(new UpdatePwdTextWatcher(this));
		confirmPwdEdit = (EditText) findViewById(R.id.edt_more_pwd);
		levelGroup = (RadioGroup) findViewById(R.id.rdg_level);

		// Both extras are optional; if one is absent its field stays null, and null is what the
		// reset request sends.
		if(getIntent().hasExtra("old_pwd")) {
			oldPassword = getIntent().getStringExtra("old_pwd") ;
		}
		if(getIntent().hasExtra("user_id")) {
			userId = getIntent().getStringExtra("user_id") ;
		}

	}

	// 根据密码强度选中对应的等级
	static void showPasswordLevel(UpdatePwdActivity activity, String password) {
		if (PasswordUtils.getStrength(password) >= 5) {
			((RadioButton) activity.levelGroup.getChildAt(2)).setChecked(true);
		} else if (PasswordUtils.getStrength(password) >= 3) {
			((RadioButton) activity.levelGroup.getChildAt(1)).setChecked(true);
		} else {
			((RadioButton) activity.levelGroup.getChildAt(0)).setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// The checks run in order and the first failure toasts and stops, so no request is
			// sent. Trimming happens first, so "  12345 " has length 5 and fails the minimum of 6.
			String newPassword = newPwdEdit.getText().toString().trim();
			if (newPassword.length() < 6) {
				Toast.makeText(getApplication(),
						R.string.less_pwd_warn,
						Toast.LENGTH_LONG).show();
				break;
			}

			// The confirmation is trimmed too, so "abc123" and "abc123 " count as equal.
			if (!newPassword.equals(confirmPwdEdit.getText().toString().trim())) {
				Toast.makeText(getApplication(),
						R.string.dffient_pwd_warn,
						Toast.LENGTH_LONG).show();
				break;
			}

			if ( newPassword.contains("&")||newPassword.contains("?")) {
				Toast.makeText(getApplication(),R.string.pwd_include_special_sign,Toast.LENGTH_LONG).show();
				break;
			}

			// The messages are resolved here and handed to the handler together with the new
			// password it receives.
			String failMessage = getResources().getString(R.string.update_pwd_failure);
			String successMessage = getResources().getString(R.string.update_pwd_success);
			RequestParams params = new RequestParams();
			params.put("user_id", userId);
			params.put("old_pwd", oldPassword);
			params.put("new_pwd", newPassword);
			EventReporter.sendEvent(ServerConfig.resetCarPasswordUrl, params, new PasswordUpdateHandler(this, failMessage, successMessage, newPassword));
			break;
		default:
			break;
		}
	}

	// 保存修改后的密码：只在用户选了记住密码时存下（登录页据此填写），用户信息里不存密码
	static void savePassword(UpdatePwdActivity activity, String password) {
		// Any exception, such as getUserInfo returning null, is caught and printed, and the steps
		// after the failing one are skipped.
		try {
			JSONObject userInfo = SettingsStore.getUserInfo(activity.getApplicationContext());
			userInfo.remove("car_password");
			SettingsStore.saveUserInfo(activity, userInfo);
			GlobalConfig.setJsonData(userInfo);
			SharedPreferences prefs = activity.getSharedPreferences("system_config", MODE_PRIVATE);
			if ("1".equals(prefs.getString("Remember", ""))) {
				// commit writes synchronously, so the remembered password is on disk when this
				// method returns.
				prefs.edit().putString("PassWord", password).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
