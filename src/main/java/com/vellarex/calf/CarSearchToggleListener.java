/*
 * Keeps the MainActivity it was built with and passes each new checked state, true or false, to
 * the static toggleSearchParams, so that method alone decides what the switch changes.
 */
package com.vellarex.calf;

import android.widget.CompoundButton;

/**
 * Forwards the search switch state to MainActivity.toggleSearchParams.
 */
final class CarSearchToggleListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;

    CarSearchToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MainActivity.toggleSearchParams(this.activity, isChecked);
    }
}
