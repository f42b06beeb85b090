/*
 * Sends a car row's delete action straight to MainActivity.confirmDelete with that row's position,
 * as HandlerItemActionListener does through its handler's activity.
 */
package com.vellarex.calf;

import com.vellarex.calf.adapter.OnCarDeleteListener;

final class MainItemActionListener implements OnCarDeleteListener {
    final MainActivity activity;

    MainItemActionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDelete(int position) {
        MainActivity.confirmDelete(this.activity, position);
    }
}
