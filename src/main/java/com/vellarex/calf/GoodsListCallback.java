/*
 * Loads the goods list for GoodsListActivity. It can show a progress message while the request
 * runs, and it stops the list's loading state on both success and failure. On a "0000" status the
 * data array goes to appendGoods with clearExisting, which the constructor always sets to true;
 * any other status and any parse error leave the list as it was.
 */
package com.vellarex.calf;

import com.vellarex.calf.util.EventReporter;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

final class GoodsListCallback extends EventReporter.Callback {
    final GoodsListActivity activity;
    /**
     * When false, neither showProgress nor hideLoading is called for this request.
     */
    private final boolean showLoading;
    private final boolean clearExisting;

    GoodsListCallback(GoodsListActivity activity, boolean show_loading) {
        this.activity = activity;
        this.showLoading = show_loading;
        this.clearExisting = true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (this.showLoading) {
            this.activity.showProgress("正在获取数据....");
        }
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] data) {
        if (this.showLoading) {
            this.activity.hideLoading();
        }
        // stopListLoading runs before parsing, so it happens even when the body cannot be decoded
        // or read as JSON.
        this.activity.stopListLoading();
        try {
            String result = new String(data, "utf-8");
            JSONObject json = new JSONObject(result);
            if (json.has("statusCode") && !json.isNull("statusCode") && json.getString("statusCode").equals("0000")) {
                JSONArray goodsArray = json.getJSONArray("data");
                this.activity.appendGoods(goodsArray, this.clearExisting);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
        if (this.showLoading) {
            this.activity.hideLoading();
        }
        this.activity.stopListLoading();
        super.onFailure(statusCode, headers, data, throwable);
    }
}
