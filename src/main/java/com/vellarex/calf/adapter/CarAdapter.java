/*
 * Binds a list of car records, each a HashMap, to rows in one of two layouts chosen by the
 * record's status string. Statuses 0, 1, 2 and 5 get a photo row of up to four server images; the
 * rest get a text row with plate, type, length, driver, phone and one photo. A recycled view is
 * reused only when it carries the holder tagged for the same layout. Each bind attaches new click
 * listeners that hold the position and forward to the registered car listeners. deleteMode is read
 * on each bind, so switching it changes icons only on rows bound afterwards.
 */
package com.vellarex.calf.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellarex.calf.R;
import com.vellarex.calf.ServerConfig;
import com.vellarex.calf.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 车辆列表视图类
 * <p></p>
 */
public final class CarAdapter extends BaseAdapter {

    /**
     * Used for inflation, for resource lookups and for the ImageLoader setup, and held for the
     * adapter's whole lifetime.
     */
    private Context context;
    /**
     * Built once per adapter and shared by every image request of its rows.
     */
    DisplayImageOptions displayOptions = null;
    /**
     * Held by reference and not copied, so the owner's later changes show on the next getCount and
     * getView. Each element must be a HashMap.
     */
    private ArrayList dataList = null;
    // 点击事件监听程序
    OnCarDeleteListener onCarDeleteListener;
    /**
     * Either listener may stay null, because the click listeners check for null before forwarding.
     */
    OnCarClickListener onCarClickListener;

    /**
     * 当前页面删除模式，否则为点击事件模式
     */
    public boolean deleteMode = false;

    public CarAdapter(ArrayList dataList,Context context) {
        super();
        this.dataList = dataList;
        this.context = context;
        // Sets up the global ImageLoader singleton, so an adapter must exist before its rows call
        // displayImage.
        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(context));
        // car_head covers loading, empty URIs and failures. RGB_565 uses 2 bytes per pixel against
        // 4 for ARGB_8888, so a 100x100 image takes 20000 bytes instead of 40000.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.car_head)
                .showImageForEmptyUri(R.drawable.car_head)
                .showImageOnFail(R.drawable.car_head).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    // 在Activity中通过这个方法注册为监听器
    public final void setOnCarDeleteListener(OnCarDeleteListener listener) {
        // Replaces any earlier listener; passing null makes delete clicks in the photo row do
        // nothing.
        onCarDeleteListener = listener;
    }

    /**
     * Replaces any earlier callback; passing null makes row clicks do nothing.
     */
    public final void setOnCarClickListener(OnCarClickListener callback) {
        onCarClickListener = callback;
    }

    /*
     * get Count
     */
    @Override
    public final int getCount() {
        // A null list reports 0 rows, so getView, which has no null check, is not asked for any
        // row.
        return dataList != null ? dataList.size() : 0;
    }

    /*
     * get Item
     */
    @Override
    public final Object getItem(int position) {
        // Returns the raw element, a HashMap as getView uses it, or null when there is no list. An
        // out-of-range position throws.
        return dataList != null ? dataList.get(position) : null;
    }

    /*
     * get ItemId
     */
    @Override
    public final long getItemId(int position) {
        // Unlike the other adapters, the id is the position, so ids change when rows are removed.
        return position;
    }

    /*
     * get View
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Filled only in the text-layout branch.
        CarViewHolder gvHolder = null;
        // The cast sits outside both try blocks, so an element that is not a HashMap throws out of
        // getView.
        HashMap data = (HashMap) dataList.get(position);
        // The status value must be present. 0, 1, 2 and 5 use the photo-only layout; every other
        // status uses the text layout.
        String status = data.get("status").toString();
        // 待定车辆
        if(status.equals("0") || status.equals("2") || status.equals("1") || status.equals("5")) {
            // One try covers the whole photo branch, including the cases below where a required
            // key is missing.
            try {
                CarPhotoViewHolder vHolder = null;
                // 出错时保留原有的convertView
                View itemView;
                // With a null parent, the layout's root layout_ attributes are not applied to the
                // row.
                if (convertView == null) {
                    itemView = LayoutInflater.from(context).inflate(R.layout.itme_search_car_list2, null);
                    vHolder = new CarPhotoViewHolder();
                    vHolder.carPhoto = (ImageView) itemView.findViewById(R.id.img_car_photo);
                    vHolder.carPhoto2 = (ImageView) itemView.findViewById(R.id.img_car_photo2);
                    vHolder.carPhoto3 = (ImageView) itemView.findViewById(R.id.img_car_photo3);
                    vHolder.carPhoto4 = (ImageView) itemView.findViewById(R.id.img_car_photo4);
                    // The right-side drawable of this button shows the arrow or the delete icon
                    // and is set again on every bind below.
                    vHolder.enterDeleteButton = (Button) itemView.findViewById(R.id.btn_enter_delete);
                    // Each holder is stored under its own layout id as the tag key. A view
                    // recycled from the other layout then returns null and is replaced by a new
                    // inflation.
                    itemView.setTag(R.layout.itme_search_car_list2, vHolder);
                } else {
                    vHolder = (CarPhotoViewHolder) convertView.getTag(R.layout.itme_search_car_list2);
                    if (vHolder == null) {
                        itemView = LayoutInflater.from(context).inflate(R.layout.itme_search_car_list2, null);
                        vHolder = new CarPhotoViewHolder();
                        vHolder.carPhoto = (ImageView) itemView.findViewById(R.id.img_car_photo);
                        vHolder.carPhoto2 = (ImageView) itemView.findViewById(R.id.img_car_photo2);
                        vHolder.carPhoto3 = (ImageView) itemView.findViewById(R.id.img_car_photo3);
                        vHolder.carPhoto4 = (ImageView) itemView.findViewById(R.id.img_car_photo4);
                        vHolder.enterDeleteButton = (Button) itemView.findViewById(R.id.btn_enter_delete);
                        itemView.setTag(R.layout.itme_search_car_list2, vHolder);
                    } else {
                        // Only here is the recycled view itself reused, since its tag proves it
                        // was built from this layout.
                        itemView = convertView;
                    }
                }
                Drawable rightIcon;
                // The icon is set on every bind because a recycled row may still show the other
                // mode's icon.
                if(deleteMode) {
                    rightIcon = context.getResources().getDrawable(R.drawable.delete_btn);
                    // setCompoundDrawables draws with the bounds already set, so without setBounds
                    // the icon would have zero size.
                    rightIcon.setBounds(0,0,rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
                    vHolder.enterDeleteButton.setCompoundDrawables(null, null, rightIcon, null);
                } else {
                    rightIcon = context.getResources().getDrawable(R.drawable.right_arrow);
                    rightIcon.setBounds(0,0,rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
                    vHolder.enterDeleteButton.setCompoundDrawables(null, null, rightIcon, null);
                }
                // Image URLs are httpBaseUrl + "/msght/" + the marked file name. The license and
                // id URL keys must be present.
                ImageLoader.getInstance().displayImage(ServerConfig.httpBaseUrl + "/msght/" + FileUtils.toMarkedFileName(data.get("accy_car_license_url").toString()), vHolder.carPhoto, displayOptions);
                ImageLoader.getInstance().displayImage(ServerConfig.httpBaseUrl + "/msght/" + FileUtils.toMarkedFileName(data.get("accy_driver_license_url").toString()), vHolder.carPhoto2, displayOptions);
                ImageLoader.getInstance().displayImage(ServerConfig.httpBaseUrl + "/msght/" + FileUtils.toMarkedFileName(data.get("accy_id_url").toString()), vHolder.carPhoto3, displayOptions);
                // A front URL of 4 characters or fewer counts as absent. The view is hidden then
                // and made visible again otherwise, since rows are recycled.
                if (data.get("accy_front_url") == null || data.get("accy_front_url").toString().length() <= 4) {
                    vHolder.carPhoto4.setVisibility(View.GONE);
                } else {
                    vHolder.carPhoto4.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(ServerConfig.httpBaseUrl + "/msght/" + FileUtils.toMarkedFileName(data.get("accy_front_url").toString()), vHolder.carPhoto4, displayOptions);
                }
                // New listener objects on every bind keep the captured position correct for this
                // row, even after the view is recycled for another position.
                vHolder.enterDeleteButton.setOnClickListener(new CarPhotoDeleteClickListener(this, position));
                itemView.setOnClickListener(new CarPhotoItemClickListener(this, position));
                // Reassigned so that the final return gives the bound photo row rather than the
                // view that was passed in.
                convertView = itemView;
            }catch(Exception e) {//异常
                e.printStackTrace();
            }
        } else {
            // Text layout: uses the same recycling scheme, keyed by this layout's own id.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.itme_search_car_list, null);

                gvHolder = new CarViewHolder();
                gvHolder.photoView = (ImageView) convertView
                        .findViewById(R.id.img_car_photo);
                gvHolder.carNumberView = (TextView) convertView
                        .findViewById(R.id.tv_carnumber);
                gvHolder.driverNameView = (TextView) convertView
                        .findViewById(R.id.tv_drivername);
                gvHolder.carTypeView = (TextView) convertView
                        .findViewById(R.id.tv_cartype);
                gvHolder.enterDeleteButton = (Button) convertView
                        .findViewById(R.id.btn_enter_delete);
                gvHolder.telView = (TextView) convertView
                        .findViewById(R.id.tv_tel);
                // Stored under this layout's id, so the photo branch's lookup on this view finds
                // nothing.
                convertView.setTag(R.layout.itme_search_car_list, gvHolder);
            } else {
                // A view from the photo layout yields null here and is dropped in favour of a
                // fresh inflation.
                gvHolder = (CarViewHolder) convertView.getTag(R.layout.itme_search_car_list);
                if (gvHolder == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.itme_search_car_list, null);

                    gvHolder = new CarViewHolder();
                    gvHolder.photoView = (ImageView) convertView
                            .findViewById(R.id.img_car_photo);
                    gvHolder.carNumberView = (TextView) convertView
                            .findViewById(R.id.tv_carnumber);
                    gvHolder.driverNameView = (TextView) convertView
                            .findViewById(R.id.tv_drivername);
                    gvHolder.carTypeView = (TextView) convertView
                            .findViewById(R.id.tv_cartype);
                    gvHolder.enterDeleteButton = (Button) convertView
                            .findViewById(R.id.btn_enter_delete);
                    gvHolder.telView = (TextView) convertView
                            .findViewById(R.id.tv_tel);
                    convertView.setTag(R.layout.itme_search_car_list, gvHolder);
                }
            }
            // An exception here returns the already inflated row, possibly only partly bound.
            try {
                Drawable rightIcon;
                // Same per-bind icon choice as in the photo row.
                if(deleteMode) {
                    rightIcon = context.getResources().getDrawable(R.drawable.delete_btn);
                    rightIcon.setBounds(0,0,rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
                    gvHolder.enterDeleteButton.setCompoundDrawables(null, null, rightIcon, null);
                } else {
                    rightIcon = context.getResources().getDrawable(R.drawable.right_arrow);
                    rightIcon.setBounds(0,0,rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
                    gvHolder.enterDeleteButton.setCompoundDrawables(null, null, rightIcon, null);
                }

                // 设置车牌号
                String carNo;
                // A missing car_no and the literal text "null" both show as an empty plate.
                if(data.get("car_no") == null) {
                    carNo = "";
                } else {
                    carNo = data.get("car_no").toString().equals("null") ? "" : data.get("car_no").toString();
                }
                if(status.equals("4")) {// 未能识别
                    // Status 4 blanks the other fields so a recycled row shows none of its earlier
                    // data.
                    gvHolder.carNumberView.setText("未能识别（照片不清楚）");// 车牌号
                    gvHolder.carTypeView.setText("");
                    gvHolder.driverNameView.setText("");
                    gvHolder.telView.setText("");
                } else {
                    // The plate follows its label; an empty carNo leaves only the label.
                    gvHolder.carNumberView.setText("车牌号：" + carNo);// 车牌号
                    // 设置车型、车长
                    String carLong = data.get("car_long") + "";
                    carLong = carLong.length() > 0 ? carLong + "米" : carLong;
                    // car_style and driver_name use toString() and must be present. If one is
                    // missing, the catch ends binding with the fields above already set.
                    gvHolder.carTypeView.setText("车型：" + data.get("car_style").toString() + "  车长:"
                            + carLong);
                    // 设置司机
                    gvHolder.driverNameView.setText("司机："
                            + data.get("driver_name").toString());
                    // 设置联系电话
                    gvHolder.telView
                            .setText("联系电话：" + data.get("driver_tel"));
                }
                // 加载车辆正面照片
                if (data.get("accy_front_url") == null || data.get("accy_front_url").toString().length() <= 3) {// 无车正面照片
                    // Falls back to the id photo, so accy_id_url must be present here. The cutoff
                    // above is 3 characters, against 4 in the photo row, so a 4-character front
                    // URL is shown here but hidden there.
                    ImageLoader.getInstance().displayImage(
                            ServerConfig.httpBaseUrl + "/msght/"+ FileUtils.toMarkedFileName(data.get("accy_id_url").toString()),
                            gvHolder.photoView, displayOptions);
                } else { // 存在车辆正面照片

                    // A front URL of 4 or more characters is shown instead of the id photo.
                    ImageLoader.getInstance().displayImage(ServerConfig.httpBaseUrl + "/msght/"+ FileUtils.toMarkedFileName(data.get("accy_front_url").toString()), gvHolder.photoView, displayOptions);
                }

                // 右侧删除区域点击事件
                gvHolder.enterDeleteButton.setOnClickListener(new CarDeleteClickListener(this, position));

                // Taps anywhere on the row, not only on the button, go to CarItemClickListener
                // with this position.
                convertView.setOnClickListener(new CarItemClickListener(this, position));
            }catch(Exception e){//异常
                e.printStackTrace();
            }
        }
        // In the text branch this is never null, because a fresh row is inflated whenever none is
        // reused.
        return convertView;
    }

}
