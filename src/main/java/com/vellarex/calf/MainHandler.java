/*
 * Runs UI work for MainActivity from messages. Message 100 rebuilds the car adapter from carData,
 * scrolls to lastIndex and wires the adapter's delete and click callbacks. Message 200 reloads the
 * list, and any other code is ignored.
 */
package com.vellarex.calf;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.vellarex.calf.adapter.CarAdapter;

final class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            // 100 rebuilds the adapter from carData and keeps the activity's deleteMode state.
            case 100:
                try {
                    // A new adapter is created for every message, so deleteMode and both listeners
                    // have to be set on it again each time.
                    this.activity.carAdapter = new CarAdapter(this.activity.carData, this.activity);
                    this.activity.carAdapter.deleteMode = this.activity.deleteMode;
                    this.activity.carList.setAdapter(this.activity.carAdapter);
                    if (this.activity.carData.size() <= 0) {
                        this.activity.warnText.setVisibility(View.VISIBLE);
                    } else {
                        this.activity.warnText.setVisibility(View.GONE);
                    }
                    this.activity.carList.setSelection(this.activity.lastIndex);
                    this.activity.carAdapter.setOnCarDeleteListener(new HandlerItemActionListener(this));
                    this.activity.carAdapter.setOnCarClickListener(new HandlerItemActionCallback(this));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 200:
                this.activity.reloadCarList();
                return;
            default:
                return;
        }
    }
}
