package com.vellarex.calf;

import com.vellarex.calf.adapter.ItemActionListener2;

/**
 * Forwards adapter item actions to MainActivity through the handler's activity.
 */
final class HandlerItemActionListener implements ItemActionListener2 {
    final MainHandler handler;

    HandlerItemActionListener(MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onDelete(int actionId) {
        MainActivity.confirmDelete(this.handler.activity, actionId);
    }
}
