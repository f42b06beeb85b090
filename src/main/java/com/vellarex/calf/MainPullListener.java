/*
 * Maps the list's pull gestures to MainActivity: a refresh calls reloadCarList and a load-more
 * calls requestCarList.
 */
package com.vellarex.calf;

import com.vellarex.calf.widget.PullRefreshListener;

final class MainPullListener implements PullRefreshListener {
    final MainActivity activity;

    MainPullListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void refresh() {
        this.activity.reloadCarList();
    }

    @Override
    public final void loadMore() {
        this.activity.requestCarList();
    }
}
