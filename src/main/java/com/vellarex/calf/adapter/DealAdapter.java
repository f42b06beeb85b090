/*
 * Binds wallet transaction rows to list items. Each row is a HashMap read by key. getView reuses a
 * recycled row's holder through the view tag, so each item layout is inflated only once.
 */
package com.vellarex.calf.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellarex.calf.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 钱包交易记录adapter
 * <p></p>
 */
public final class DealAdapter extends BaseAdapter {

    /**
     * Holds raw HashMap rows. Each one needs non-null car_no, income, expend and create_datetime
     * values, because getView calls toString on every one of them.
     */
    private ArrayList dataList;
    private Context context;

    public DealAdapter(Context context, ArrayList dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        DealViewHolder gvHolder = null;
        // A fresh view gets its holder stored as the tag, and a recycled view gets it back from
        // the tag. Both branches must keep the same holder type.
        if (convertView == null) {
            gvHolder = new DealViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_deal_list, null);
            gvHolder.carNoView = (TextView) convertView.findViewById(R.id.tv_carno);
            gvHolder.incomeView = (TextView) convertView.findViewById(R.id.tv_income);
            gvHolder.expendView = (TextView) convertView.findViewById(R.id.tv_expenditure);
            gvHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(gvHolder);
        } else {
            gvHolder = (DealViewHolder) convertView.getTag();
        }
        final HashMap map = (HashMap) dataList.get(position);
        String carno = map.get("car_no").toString();
        // Car numbers shorter than two characters show as "/" in a larger 20dip font, and longer
        // ones at 12dip. For example, "" becomes "/" at 20dip, while a seven-character plate shows
        // as is at 12dip. Both branches set the size, so a recycled row never keeps the previous
        // row's font.
        if (carno.length() < 2) {
            gvHolder.carNoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        } else {
            gvHolder.carNoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        gvHolder.carNoView.setText(carno.length() < 2 ? "/" : carno);
        gvHolder.incomeView.setText(map.get("income").toString());
        gvHolder.expendView.setText(map.get("expend").toString());
        gvHolder.dateView.setText(map.get("create_datetime").toString());
        Log.w("getview", map.get("income").toString());
        return convertView;
    }

}
