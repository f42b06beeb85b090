/*
 * Listens for check changes on behalf of LoginActivity; the handler body is empty, so a change has
 * no effect here.
 */
package com.vellarex.calf;

import android.widget.CompoundButton;

final class LoginCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    LoginCheckedListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }
}
