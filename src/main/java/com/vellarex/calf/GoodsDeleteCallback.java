/*
 * Handles the reply to a goods deletion for GoodsListActivity. It shows a progress message while
 * the request runs, and on a "0000" status it removes the item at the stored position from goods
 * and refreshes the adapter. Any other status removes nothing and shows no message, while a
 * decoding or JSON error and a transport failure each show an error toast.
 */
package com.vellarex.calf;

import android.widget.Toast;

import com.vellarex.calf.util.EventReporter;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class GoodsDeleteCallback extends EventReporter.Callback {
    final GoodsListActivity activity;
    /**
     * Index into activity.goods captured when the deletion was requested; it must still point at
     * the same item when the reply arrives.
     */
    private final int position;

    GoodsDeleteCallback(GoodsListActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void onStart() {
        this.activity.showProgress("正在删除数据....");
        super.onStart();
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] data) {
        // Loading is hidden before parsing, so every outcome closes the progress view.
        this.activity.hideLoading();
        super.onSuccess(statusCode, headers, data);
        try {
            String result = new String(data, "utf-8");
            JSONObject json = new JSONObject(result);
            if (json.has("statusCode") && !json.isNull("statusCode") && json.getString("statusCode").equals("0000")) {
                this.activity.goods.remove(this.position);
                this.activity.goodsAdapter.notifyDataSetChanged();
                Toast.makeText(this.activity.getApplication(), "删除货物数据成功", Toast.LENGTH_SHORT).show();
            }
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(this.activity.getApplication(), "删除货物数据出现异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (JSONException e2) {
            Toast.makeText(this.activity.getApplication(), "删除货物数据出现异常", Toast.LENGTH_SHORT).show();
            e2.printStackTrace();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] data, Throwable throwable) {
        this.activity.hideLoading();
        super.onFailure(statusCode, headers, data, throwable);
        Toast.makeText(this.activity.getApplication(), "删除货物数据失败", Toast.LENGTH_SHORT).show();
    }
}
