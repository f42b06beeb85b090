/*
 * Lets the car adapter's delete action, wired up by MainHandler, open MainActivity's delete
 * confirmation for the given row position.
 */
package com.vellarex.calf;

import com.vellarex.calf.adapter.OnCarDeleteListener;

final class HandlerItemActionListener implements OnCarDeleteListener {
    final MainHandler handler;

    HandlerItemActionListener(MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onDelete(int position) {
        MainActivity.confirmDelete(this.handler.activity, position);
    }
}
