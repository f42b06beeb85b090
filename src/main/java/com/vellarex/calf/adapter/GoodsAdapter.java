/*
 * Binds waybill entries, given as BaseInfo objects, to list rows. Each row has departure,
 * destination, goods name, update time and a delete button. Row taps go to the registered
 * ItemActionListener, and delete taps go to the ItemActionCallback, through small listener objects
 * made for the row's position. Either target may be left unset, in which case the tap does
 * nothing.
 */
package com.vellarex.calf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.vellarex.calf.R;
import com.vellarex.calf.model.BaseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 运单列表视图类
 * <p></p>
 */
public final class GoodsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList dataList;
    // 点击事件监听程序
    ItemActionListener itemActionListener;
    /**
     * Receives delete-button taps; it stays null until setItemActionCallback is called.
     */
    ItemActionCallback itemActionCallback;

    // 在Activity中通过这个方法注册为监听器
    public final void setItemActionListener(ItemActionListener listener) {
        itemActionListener = listener;
    }

    public final void setItemActionCallback(ItemActionCallback callback) {
        itemActionCallback = callback;
    }


    public GoodsAdapter(Context context, ArrayList dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        GoodsViewHolder gvHolder = null;
        // Inflates and fills the holder only for a new view. A recycled view supplies its holder
        // through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_goods_list, null);
            gvHolder = new GoodsViewHolder();
            gvHolder.deleteButton = (Button) convertView
                    .findViewById(R.id.btn_delete);
            gvHolder.departureView = (TextView) convertView
                    .findViewById(R.id.tv_departure);
            gvHolder.destinationView = (TextView) convertView
                    .findViewById(R.id.tv_destination);
            gvHolder.goodsNameView = (TextView) convertView
                    .findViewById(R.id.tv_goods_name);
            gvHolder.updateTimeView = (TextView) convertView
                    .findViewById(R.id.tv_update_time);
            convertView.setTag(gvHolder);
        } else {
            gvHolder = (GoodsViewHolder) convertView.getTag();
        }

        // New listeners are set on each bind, so a recycled row always reports its current
        // position rather than the one it was first built for.
        convertView.setOnClickListener(new GoodsItemClickListener(this, position));

        gvHolder.deleteButton.setOnClickListener(new GoodsDeleteClickListener(this, position));

        // The BaseInfo fields are mapped to the row as follows: title to destination, url to
        // departure, icon to the update time, and id to the goods name.
        final BaseInfo itemData = (BaseInfo) dataList.get(position);
        gvHolder.destinationView.setText(itemData.getTitle());
        gvHolder.departureView.setText(itemData.getUrl());
        try {
            // icon must be a 14-digit yyyyMMddHHmmss stamp; it is shown to the minute. If parsing
            // fails, the time view is emptied, so a recycled row shows no earlier date.
            SimpleDateFormat sdfSource = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = sdfSource.parse(itemData.getIcon());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The date is parsed with the stamp pattern and then formatted without seconds, so the
            // stored seconds are dropped from the display.
            gvHolder.updateTimeView.setText(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            gvHolder.updateTimeView.setText("");
        }
        gvHolder.goodsNameView.setText(itemData.getId());
        return convertView;
    }

}
