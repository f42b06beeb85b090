package com.vellarex.calf;

import com.vellarex.calf.model.ExtendedInfo;
import com.vellarex.calf.widget.ListViewListener;

import java.util.ArrayList;

/**
 * Paging listener for the goods list. The last loaded item's update time acts as the cursor for
 * the next page.
 */
final class GoodsListLoader implements ListViewListener {
    final GoodsListActivity activity;

    GoodsListLoader(GoodsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void loadMore() {
        // Does nothing on a null or empty list, since there is no last update time to page from.
        if (this.activity.goods != null && this.activity.goods.size() > 0) {
            String lastUpdateTime = ((ExtendedInfo) this.activity.goods.get(this.activity.goods.size() - 1)).getUpdateTime();
            this.activity.loadGoodsBefore(lastUpdateTime);
        }
    }

    @Override
    public final void refresh() {
        // Clears in place when the list exists so the same instance is kept, then reloads with a
        // null cursor.
        if (this.activity.goods == null) {
            this.activity.goods = new ArrayList();
        } else {
            this.activity.goods.clear();
        }
        this.activity.loadGoodsBefore(null);
    }
}
