package com.vellarex.calf;

import com.vellarex.calf.adapter.ItemActionListener2;

/**
 * Forwards adapter item actions straight to MainActivity.
 */
final class MainItemActionListener implements ItemActionListener2 {
    final MainActivity activity;

    MainItemActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDelete(int actionId) {
        MainActivity.confirmDelete(this.activity, actionId);
    }
}
