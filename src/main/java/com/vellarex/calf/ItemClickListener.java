/*
 * Passes a tapped row's position to MainActivity.openCarEvidence; a JSONException thrown there is
 * only printed, and the tap then does nothing more.
 */
package com.vellarex.calf;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    ItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        try {
            MainActivity.openCarEvidence(this.activity, position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
