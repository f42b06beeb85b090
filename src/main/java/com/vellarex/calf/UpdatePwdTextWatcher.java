/*
 * After each edit, re-reads and trims the activity's new-password field, not the Editable passed
 * in, and passes it to showPasswordLevel, so the level is recomputed on every change.
 */
package com.vellarex.calf;

import android.text.Editable;
import android.text.TextWatcher;

final class UpdatePwdTextWatcher implements TextWatcher {

    final UpdatePwdActivity activity;

    UpdatePwdTextWatcher(UpdatePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String string = activity.newPwdEdit.getText().toString().trim();
        UpdatePwdActivity.showPasswordLevel(activity, string);
    }
}
