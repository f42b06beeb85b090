package com.vellarex.calf;

import android.view.View;

import com.vellarex.calf.widget.PullRefreshListener;

/**
 * Pull-to-refresh on the car list. Refresh reloads from the start and loadMore requests the next
 * batch.
 */
final class MainPullListener implements PullRefreshListener {
    final MainActivity activity;

    MainPullListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void refresh() {
        this.activity.reloadCarList();
    }

    /** The next page, as the more-data button asks for it; after a short (last) page, that page again. */
    @Override
    public final void loadMore() {
        if (this.activity.moreDataButton.getVisibility() == View.VISIBLE) {
            this.activity.currentPage++;
            this.activity.lastIndex = this.activity.carData.size() - 1;
        }
        this.activity.requestCarList();
    }
}
