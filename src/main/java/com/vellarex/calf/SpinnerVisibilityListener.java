/*
 * Shows the fence height row and its divider line only when the spinner position is 11, 12 or 13,
 * and hides both for every other position.
 */
package com.vellarex.calf;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {
    final AddCarInfoActivity activity;

    SpinnerVisibilityListener(AddCarInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // These are zero-based adapter positions, so reordering the spinner's entries changes
        // which choices show the row.
        if (position == 11 || position == 12 || position == 13) {
            activity.fenceHighLayout.setVisibility(View.VISIBLE);
            activity.fenceHighLineView.setVisibility(View.VISIBLE);
        } else {
            activity.fenceHighLayout.setVisibility(View.GONE);
            activity.fenceHighLineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
