/*
 * Base activity that owns one loading dialog, created in onCreate and dismissed in onDestroy.
 * Subclasses use it to show a spinner, a progress message or a cancelable progress. It also shows
 * long toasts, moves an EditText hint out of the way while the field has focus, and hides the soft
 * keyboard on touches the activity itself handles.
 */
package com.vellarex.calf.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.vellarex.calf.widget.LoadingDialog;

/**
 * 基类
 */
public class BaseActivity extends Activity implements View.OnFocusChangeListener {
	/** 加载框 */
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The dialog must exist before any show method runs, because those methods call isShowing
		// on it with no null check, so subclasses must call super.onCreate first.
		loadingDialog = LoadingDialog.createDialog(this);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
		hideLoading();
		super.onDestroy();
	}
	
	/**
	 * 显示提示框
	 */
	public final void showLoading() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	/**
	 * 显示进度条
	 * @param pressMessage 提示文本 
	 */
	public final void showProgress(String pressMessage) {
		if (!loadingDialog.isShowing()) {
			// An exception from show is swallowed here, so the message text is still set even when
			// the dialog could not appear.
			try{
				loadingDialog.show();
			}catch(Exception e){
				
			}
		}
		loadingDialog.setMessageText(pressMessage);
	}
	
	/**
	 * 显示进度条,可取消
	 * @param pressMessage 提示文本 
	 */
	public final void showProgressCancelable(String pressMessage,Boolean cancelable) {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		loadingDialog.setMessageText(pressMessage);
		loadingDialog.show();
		loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 关闭提示框
	 */
	public final void hideLoading() {
		try{
			if (loadingDialog != null && loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}
		}catch(Exception e){}
	}
	
	/**
	 * 弹出Toast消息
	 * @param msg 消息文本
	 */
	public final void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The cast requires that this listener is registered only on EditText views; any other
		// view throws ClassCastException. The hint is parked in the view's tag while focused.
		final EditText editText = (EditText) v;
		if (hasFocus) {
			editText.setTag(editText.getHint());
			editText.setHint("");
		} else {
			// A null tag means no hint was saved, so the current hint is left as it is.
			if (editText.getTag() != null) {
				editText.setHint(editText.getTag().toString());
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// Hiding by the decor view's window token closes the keyboard whichever field opened
			// it, and the event still goes on to the default handling.
			inputMethodManager.hideSoftInputFromWindow(getWindow()
					.getDecorView().getWindowToken(), 0);
		}
		
		return super.onTouchEvent(event);
	}
}
