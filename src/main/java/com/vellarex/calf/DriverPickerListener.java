/*
 * Handles a choice in the driver dialog. An index equal to driverList.size(), one past the last
 * driver, opens AddDriverActivity with an empty "info" extra. Any other index copies that driver's
 * name into the name field and its parsed id into driverId.
 */
package com.vellarex.calf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

final class DriverPickerListener implements
DialogInterface.OnClickListener {

    final AddCarInfoActivity activity;

    DriverPickerListener(AddCarInfoActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.e("which", which + "");
		// E.g. with 3 drivers, which 3 opens the add-driver screen, and 0 to 2 select a listed
		// driver.
		if(activity.driverList.size() == which){
			Intent intent = new Intent(activity , AddDriverActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("info", "");
			intent.putExtras(bundle);
			activity.startActivity(intent);
		} else {
			JSONObject jsonObject = (JSONObject) activity.driverList.get(which);
			try {
				activity.driverNameEdit.setText(jsonObject.getString("driver_name"));
				String driverIdString = jsonObject.getString("driver_id");
				activity.driverId = Integer.parseInt(driverIdString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
