/*
 * Dispatches home menu clicks by position and also serves as the positive-button listener of the
 * old-password dialog it builds. Item 2 stores a new EditText in oldPasswordEdit before showing
 * the dialog, and onClick later reads that field, so onClick depends on the dialog having been
 * opened first. Positions other than 0 to 2 do nothing.
 */
package com.vellarex.calf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.json.JSONException;

/**
 * 首页菜单：0 删除车辆（切换删除模式），1 添加车辆，2 修改密码（先输入旧密码校验）
 */
final class MainMenuListener implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	final MainActivity activity;
	private EditText oldPasswordEdit;

	MainMenuListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			MainActivity.toggleDeleteMode(activity);
			break;
		case 1:
			Intent intent = new Intent(activity.getApplication(), AddCarInfoActivity.class);
			intent.putExtra("info", "");
			activity.startActivity(intent);
			break;
		case 2:
			oldPasswordEdit = new EditText(activity);
			oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			oldPasswordEdit.setHint("请输入旧密码");
			new AlertDialog.Builder(activity).setTitle("修改密码")
					.setView(oldPasswordEdit)
					.setPositiveButton(R.string.enter, this)
					.setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	/** 旧密码输入框的确定按钮 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The trimmed text goes to MainActivity to be checked. A JSONException is only
			// printed, so the user sees nothing.
			MainActivity.verifyOldPassword(activity, oldPasswordEdit.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
