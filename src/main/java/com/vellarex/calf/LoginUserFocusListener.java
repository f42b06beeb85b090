/*
 * Prompts for the account when the username field gains focus while empty: text that is blank
 * after trimming shows a long need_user_pc_account toast, and losing focus does nothing.
 */
package com.vellarex.calf;

import android.view.View;
import android.widget.Toast;

final class LoginUserFocusListener implements View.OnFocusChangeListener {
    final LoginActivity activity;

    LoginUserFocusListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean isFocused) {
        if (isFocused && this.activity.usernameInput.getText().toString().trim().length() <= 0) {
            Toast.makeText(this.activity.getApplication(), R.string.need_user_pc_account, Toast.LENGTH_LONG).show();
        }
    }
}
