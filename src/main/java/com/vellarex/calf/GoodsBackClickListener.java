/*
 * Closes the goods list screen when its back view is clicked, by finishing the activity.
 */
package com.vellarex.calf;

import android.view.View;

final class GoodsBackClickListener implements View.OnClickListener {
    final GoodsListActivity activity;

    GoodsBackClickListener(GoodsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
