/*
 * Lets the user sign in with a user name and password, restores saved credentials from the
 * "system_config" preferences, and posts an HMAC digest of the password to ServerConfig.loginUrl.
 * onCreate wires the views and reads the "flag" extra. onResume refills the fields, and when
 * auto-login was saved and flag is "1" it clicks submit itself. onClick checks the inputs and
 * calls doLogin, which saves the credentials, makes sure a device id is stored, and sends the
 * request with a LoginResponseCallback. handleConnectionState moves ServerConfig to the next
 * server and calls doLogin again, and it shows a blocking exit dialog once failed rounds reach
 * maxAttempts.
 */
package com.vellarex.calf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.vellarex.calf.base.BaseActivity;
import com.vellarex.calf.base.GlobalConfig;
import com.vellarex.calf.util.DeviceInfo;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.InputValidator;
import com.vellarex.calf.util.SettingsStore;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private CheckBox rememberCheckBox;
	private EditText passwordInput;
	String userName;
	String password;
	EditText usernameInput;
	View submitButton;
	/**
	 * Taken from the "flag" intent extra; only "1" lets onResume press submit automatically.
	 */
	String loginFlag = "0";//0-非自动登录，1-自动登录

	/**
	 * Counts only rounds that end in the "yidong" state; a "versionCheckSucc" state resets it to
	 * 0.
	 */
	int failedAttempts = 0;
	/**
	 * With the 50-round toast rule below, one toast shows at round 50 and the exit dialog shows at
	 * round 100.
	 */
	int maxAttempts = 100;//当前时登录最大次数
	public static String statusMessage = "";

	/** Called when the activity is first created. **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_login);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey("flag")){
				loginFlag = bundle.getString("flag");
			}
		}
		
		usernameInput = (EditText)this.findViewById(R.id.etx_username);
		usernameInput.setOnFocusChangeListener(new LoginUserFocusListener(this));
		
		passwordInput = (EditText)this.findViewById(R.id.etx_password);
		
		rememberCheckBox = (CheckBox)this.findViewById(R.id.check_remember);
		submitButton = this.findViewById(R.id.login_submit);
		// doLogin and onClick disable the button, so a newly created screen turns it on again.
		submitButton.setEnabled(true);
		submitButton.setOnClickListener(this);
		
		rememberCheckBox.setOnCheckedChangeListener(new LoginCheckedListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode", requestCode+"");
		Log.e("resultCode", resultCode+"");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Missing keys read as "": values[0] is the user name, [1] the password, [2] the remember
		// flag, [3] the auto-login flag.
		SharedPreferences pres = getSharedPreferences("system_config", MODE_PRIVATE);
		String[] values = new String[] {
				pres.getString("UserName", ""),
				pres.getString("PassWord", ""),
				pres.getString("Remember", ""),
				pres.getString("AutoLogin", "") };
		usernameInput.setText(values[0]);
		
		// Same preference file as above; these fields are replaced from the text boxes in onClick,
		// but handleConnectionState calls doLogin directly with whatever they hold.
		userName = getApplication().getSharedPreferences("system_config", MODE_PRIVATE).getString("UserName", "");
		password = getApplication().getSharedPreferences("system_config", MODE_PRIVATE).getString("PassWord", "");
		
		// Nothing is restored unless both a name and a password were stored; otherwise the
		// checkbox keeps its current state.
		if (userName.length() > 0 && password.length() > 0) {
			if ("1".equals(values[3])) {
				Log.e("登录", "自动登录");
				passwordInput.setText(values[1]);
				// 如果上次为自动登录，则是已经记住用户名密码，所以无需重复判断是否记住
			
				rememberCheckBox.setChecked(true);
				// performClick runs onClick, which re-reads the fields just filled and goes on to
				// doLogin.
				if(loginFlag.equals("1")){
					submitButton.performClick();
				}
				

			} else {
				// Remember is set but auto-login is not, so the password is filled and the box
				// checked, but nothing is submitted.
				if ("1".equals(values[2])) {
					// 只保存了密码
					passwordInput.setText(values[1]);
					rememberCheckBox.setChecked(true);
				} else {
					rememberCheckBox.setChecked(false);
				}
			}
		}
	}

	/** 根据连接状态重试登录，失败次数达到上限时提示网络故障 */
	static void handleConnectionState(LoginActivity activity) {
		// Each call moves one step: domain to dianxin to liantong to yidong, calling doLogin after
		// each switch; reaching the "yidong" case counts one failed round.
		if (ServerConfig.carrierName.equals("domain")) {
			ServerConfig.useDianxinServer();
			activity.doLogin();
		} else if (ServerConfig.carrierName.equals("dianxin")) {
			ServerConfig.useLiantongServer();
			activity.doLogin();
		} else if (ServerConfig.carrierName.equals("liantong")) {
			ServerConfig.useYidongServer();
			activity.doLogin();
		} else if (ServerConfig.carrierName.equals("yidong")) {
			activity.failedAttempts++;
			// Example: on the 100th failed round 100 >= 100, so the dialog shows and no new
			// doLogin is issued, which ends the retry loop.
			if (activity.failedAttempts >= activity.maxAttempts) {
				// Showing a dialog on a finishing activity would fail, so the dialog is skipped
				// then.
				if (!activity.isFinishing()) {
					Dialog dialog = new AlertDialog.Builder(activity).setTitle("网络故障")
							.setMessage("抱歉，无法连接到服务器啦，请稍后再重新打开本App重试")
							.setPositiveButton("退出", new LoginExitDialogListener(activity)).create();
					// Neither back nor an outside touch closes it, so the exit button is the only
					// way out.
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			} else {
				// Round 50 gives 50 % 50 == 0 and shows the toast; round 100 never reaches here
				// because it takes the dialog branch.
				if (activity.failedAttempts % 50 == 0) {
					Toast.makeText(activity, "网络连接失败：请检查是否开启无线网络", Toast.LENGTH_SHORT).show();
				}
				// Starts the cycle again from the first server.
				ServerConfig.useDomainServer();
				activity.doLogin();
			}
		} else if (ServerConfig.carrierName.equals("versionCheckSucc")) {
			// Any carrierName not listed here leaves the state unchanged.
			activity.failedAttempts = 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keys HMAC-SHA256 with the UTF-8 bytes of key, signs the UTF-8 bytes of msg, and returns the
	 * 32-byte MAC as a 64-character lowercase hex string; any exception is printed and "" is
	 * returned.
	 */
	private static String hmacSha256Hex(String key, String msg) {
		try {
			Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
			byte[] mkey = key.getBytes("UTF-8");
			byte[] mmsg = msg.getBytes("UTF-8");
			SecretKeySpec secret_key = new SecretKeySpec(mkey, "HMACSHA256");
			sha256_HMAC.init(secret_key);
			byte[] enc = sha256_HMAC.doFinal(mmsg);
			Hex encoder = new Hex();
			byte[] hex = encoder.encode(enc);
			return new String(hex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Disables submit and shows progress before any network work; this method never turns the
	 * button back on.
	 */
	final void doLogin(){
		try{
			submitButton.setEnabled(false);
			showProgress("正在登录......");
			// The password goes to storage only when the box is checked; otherwise "" is passed
			// with the flag "0".
			if (rememberCheckBox.isChecked()) {
				SettingsStore.saveLogin(userName, password, "1", "0",this);
			} else {
				SettingsStore.saveLogin(userName, "", "0", "0",this);
			}
			DeviceInfo devInfo = new DeviceInfo(LoginActivity.this);
			// The device id is created once, when the stored value is blank, and committed at
			// once, so later logins reuse the same id.
			String userId = this.getSharedPreferences("system_device", MODE_PRIVATE).getString("device", "");
			if (InputValidator.isBlank(userId)) {
				userId = devInfo.getDeviceUniqueId();
				SharedPreferences.Editor e = this.getSharedPreferences("system_device", MODE_PRIVATE).edit();
				e.putString("device", userId);
				e.commit();
			}
			// GlobalConfig.userId holds this device id, not the login name.
			GlobalConfig.userId = userId;
			String detailInfo = devInfo.getDeviceInfo();
			RequestParams params = new RequestParams();
			try {
				// Two rounds: first an HMAC of the password keyed by the user name, then an HMAC
				// of that hex string under a fixed key; only the second result is put in the
				// params.
				String dateStr = hmacSha256Hex(userName, password);
				String enDateStr = hmacSha256Hex("yuhnmj", dateStr);
				
				params.put("j_username", userName);
				params.put("j_password", enDateStr );
				
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The reply is handled by LoginResponseCallback, which gets this activity.
			EventReporter.sendEvent(ServerConfig.loginUrl, params, new LoginResponseCallback(this));
		}catch(Exception e){
			Toast.makeText(getApplication(), "登陆异常", Toast.LENGTH_LONG).show();
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_submit:
			userName = usernameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			// The inputs are trimmed first, so a value made only of spaces counts as empty and
			// stops the login.
			if (userName != null && userName.equals("")) {
				showToast("用户名不能为空！");
				return;
			}
			if (password != null && password.equals("")) {
				showToast("密码不能为空！");
				return;
			}
			submitButton.setEnabled(false);
			doLogin();
			break;
		}
	}
	
}
