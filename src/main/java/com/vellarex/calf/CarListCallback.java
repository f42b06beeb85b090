/*
 * Handles the server's reply to a car-list request for MainActivity. On success it parses the JSON
 * page, appends cars to carData and posts message 100 to the activity's uiHandler; on failure it
 * only restores the controls. Both paths hide moreDataProgress, re-enable queryButton and
 * moreDataButton, and show warnText only while carData is empty. Paging state lives in the
 * activity's loadedCount and totalPages, which each successful reply overwrites.
 */
package com.vellarex.calf;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CarListCallback extends EventReporter.Callback {
    final MainActivity activity;

    CarListCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Throwable error, String content) {
        Log.e("新信息", "地址" + content);
        this.activity.moreDataProgress.setVisibility(View.GONE);
        this.activity.queryButton.setEnabled(true);
        this.activity.moreDataButton.setEnabled(true);
        this.activity.moreDataButton.setVisibility(View.VISIBLE);
        if (this.activity.carData.size() <= 0) {
            this.activity.warnText.setVisibility(View.VISIBLE);
        } else {
            this.activity.warnText.setVisibility(View.GONE);
        }
        Toast.makeText(this.activity.getApplication(), "连接服务器异常，获取数据失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onStart() {
        Log.i("新信息", "地址" + getRequestURI());
        super.onStart();
    }

    @Override
    public final void onSuccess(String response) {
        this.activity.moreDataProgress.setVisibility(View.GONE);
        this.activity.queryButton.setEnabled(true);
        this.activity.moreDataButton.setEnabled(true);
        this.activity.moreDataButton.setVisibility(View.VISIBLE);
        Log.i("新信息", response);
        JSONObject json = null;
        try {
            // A parse failure is only printed; json stays null and the status branch below is
            // skipped.
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null && json.has("statusCode") && !json.isNull("statusCode")) {
            try {
                if (json.getString("statusCode").equals("0000")) {
                    // Missing counts fall back to 0 loaded and 1 page; parseCarList then sets
                    // totalPages again from the row count of this page.
                    this.activity.loadedCount = json.isNull("totalCount") ? 0 : json.getInt("totalCount");
                    this.activity.totalPages = json.isNull("pageCount") ? 1 : json.getInt("pageCount");
                    parseCarList(json);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        Log.i("+++>>>>>>>>>>>>>>>>>>>>..", "总页数" + this.activity.totalPages + "当前页：" + this.activity.currentPage);
        this.activity.moreDataProgress.setVisibility(View.GONE);
        if (this.activity.carData.size() <= 0) {
            this.activity.warnText.setVisibility(View.VISIBLE);
        } else {
            this.activity.warnText.setVisibility(View.GONE);
        }
    }

    /**
     * Turns each row of the data array into a map of string fields and appends it to carData,
     * skipping rows for which MainActivity.containsCar returns true. Being synchronized, two calls
     * on the same callback never interleave.
     */
    private synchronized void parseCarList(JSONObject json) {
        if (json != null) {
            try {
                JSONArray data = json.getJSONArray("data");
                JSONObject car = null;
                int size = data.length();
                // A page with fewer than five rows is taken as the last one, so totalPages becomes
                // 1 and the more button is hidden; a full page adds one instead, e.g. pageCount 3
                // with five rows leaves totalPages at 4.
                if (size < 5) {
                    this.activity.totalPages = 1;
                    this.activity.moreDataButton.setVisibility(View.GONE);
                } else {
                    this.activity.totalPages++;
                    this.activity.moreDataButton.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < size; i++) {
                    car = data.getJSONObject(i);
                    // A null or missing car_id gives the empty id, and that is what containsCar is
                    // asked about.
                    String cid = "";
                    if (!car.isNull("car_id")) {
                        cid = car.getString("car_id");
                    }
                    if (!MainActivity.containsCar(this.activity, cid)) {
                        HashMap<String, String> temp = new HashMap();
                        Log.i("信息", "车辆ID：" + car.getString("car_id"));
                        // Every stored field maps JSON null, or a missing key, to "": the adapter
                        // reads the three license URLs of every row.
                        temp.put("car_id", car.isNull("car_id") ? "" : car.getString("car_id"));
                        temp.put("car_no", car.isNull("car_no") ? "" : car.getString("car_no"));
                        temp.put("car_style", car.isNull("car_style") ? "" : car.getString("car_style"));
                        temp.put("car_long", car.isNull("car_long") ? "" : car.getString("car_long"));
                        temp.put("com_name", car.isNull("com_name") ? "" : car.getString("com_name"));
                        temp.put("driver_tel", car.isNull("driver_tel") ? "" : car.getString("driver_tel"));
                        temp.put("driver_name", car.isNull("driver_name") ? "" : car.getString("driver_name"));
                        temp.put("accy_front", car.isNull("accy_front") ? "" : car.getString("accy_front"));
                        temp.put("accy_front_url", car.isNull("accy_front_url") ? "" : car.getString("accy_front_url"));
                        temp.put("accy_driver_license_url", car.isNull("accy_driver_license_url") ? "" : car.getString("accy_driver_license_url"));
                        temp.put("accy_car_license_url", car.isNull("accy_car_license_url") ? "" : car.getString("accy_car_license_url"));
                        temp.put("accy_id_url", car.isNull("accy_id_url") ? "" : car.getString("accy_id_url"));
                        temp.put("status", car.isNull("status") ? "" : car.getString("status"));
                        this.activity.carData.add(temp);
                    }
                }
                Log.i("dadppdpp", this.activity.carData.size() + "====jilu");
                // Message 100 is the code MainHandler handles by rebuilding the adapter from
                // carData; an empty list sends nothing and onSuccess then shows warnText.
                if (this.activity.carData.size() > 0) {
                    this.activity.uiHandler.sendEmptyMessage(100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
