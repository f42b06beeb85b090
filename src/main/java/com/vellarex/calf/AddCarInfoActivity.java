/*
 * Drives the form for adding a new vehicle or editing an existing one, chosen by the "info" string
 * extra. In edit mode onCreate parses that extra as car JSON. It fills the fields and spinners,
 * loads the four stored photos into their ImageViews and seeds photoUrls with the stored photo
 * ids. Tapping a photo opens a bottom popup whose listeners are bound to that slot, and
 * onActivityResult records the picked file in photoFiles and redraws the slot. Saving validates
 * the form, then calls uploadPhoto(1), which starts one CarPhotoUploadThread per slot in order 1
 * to 4 and calls uploadCarInfo once the slot number passes 4. The driver list is requested in
 * onResume only when the FRESH_DRIVER_LIST flag in the system_config preferences is set, and
 * onCreate sets it through SettingsStore.
 */
package com.vellarex.calf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellarex.calf.base.BaseActivity;
import com.vellarex.calf.util.BitmapUtils;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.InputValidator;
import com.vellarex.calf.util.SettingsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增车辆页面
 * 
 */
public class AddCarInfoActivity extends BaseActivity implements View.OnClickListener {

    // 照片位置
    private final int licenseSlot = 1;
    /**
     * The slot numbers 1 to 4 have three jobs: case labels in refreshPhotoImage, String keys ("1"
     * to "4") into photoFiles and photoUrls, and the order in which uploadPhoto walks the photos,
     * ending once the number passes backSlot.
     */
    private final int frontSlot = 2;
    private final int sideSlot = 3;
    private final int backSlot = 4;
    // 成员变量
    private View rootView;
    LinearLayout popupLayout;
    private RelativeLayout popupParent;
    private Button popupCameraButton; // 弹出窗体的拍摄、选择、取消按钮
    private Button popupAlbumButton;
    private Button popupCancelButton;
    // 顶部
    private Button backButton;
    private Button saveButton;
    // 界面控件
    Button selectNumberButton;
    private Button selectDriverButton, licensePhotoButton, frontPhotoButton, sidePhotoButton,
            backPhotoButton;
    private TextView titleText, licenseStatusText, frontStatusText, sideStatusText, backStatusText;
    private EditText carNoEdit, carLoadEdit, ownerNameEdit, ownerTelEdit, licenseEdit;
    EditText driverNameEdit;
    private ImageView licenseImage, frontImage, sideImage, backImage;
    /**
     * Set only in edit mode, from the "info" extra; it stays null when adding a car.
     */
    JSONObject carInfo;
    private Spinner carStyleSpinner, carLengthSpinner, carWidthSpinner, carHeightSpinner, loadUnitSpinner;
    View fenceHighLayout, fenceHighLineView;
    // 车辆信息Id;
    int carId = -1, driverId = -1;
    private PopupWindow dialogPopup = null;
    // 司机列表
    public List driverList = new ArrayList();
    public List extraList = new ArrayList();
    // popupwindow
    PopupWindow popupWindow = null;

    // 照片保存文件夹
    String photoDirectory = Environment.getExternalStorageDirectory().getPath() + "/YSH/CAR/";
    // 保存的照片文件列表
    Map photoFiles = new HashMap();
    /**
     * Server photo ids keyed by slot string, sent by uploadCarInfo as the accy_* fields.
     * photoFiles holds only the local files picked during this visit, under the same keys.
     */
    public Map photoUrls = new HashMap();

    // 消息处理器
    Handler handler;

    /**
     * 构造
     * */
    public AddCarInfoActivity() {
        // 添加车辆消息处理器
        handler = new CarInfoMessageHandler(this);
    }

    /**
     * Binds every view and fills the spinners from array resources. Whether the screen is in add
     * or edit mode depends on the "info" extra, and getExtras() must not be null. Last, it raises
     * the driver-list refresh flag so that onResume asks for drivers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 页面加载
        rootView = getLayoutInflater().inflate(R.layout.activity_more_add_car, null);
        // rootView is kept because showPhotoPopup anchors the popup window to it.
        setContentView(rootView);
        // 标题
        titleText = (TextView) findViewById(R.id.tx_title);
        // 返回
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(this);
        // 保存
        saveButton = (Button) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(this);
        // 车牌号
        carNoEdit = (EditText) findViewById(R.id.edx_car_no);
        carNoEdit.setTransformationMethod(new PlateNumberTransformation(this));
        // The first plate character is held as this button's text and the rest in carNoEdit. Both
        // save validation and uploadCarInfo join them back into one plate string.
        selectNumberButton = (Button) findViewById(R.id.bt_select_number);
        selectNumberButton.setOnClickListener(this);

        // 司机
        driverNameEdit = (EditText) findViewById(R.id.edx_driver_name);
        selectDriverButton = (Button) findViewById(R.id.bt_selectDriver);
        selectDriverButton.setOnClickListener(this);
        // 车辆类型
        carStyleSpinner = (Spinner) findViewById(R.id.spinner_car_style);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.car_type,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carStyleSpinner.setAdapter(adapter);
        // 栏板高度
        fenceHighLayout = findViewById(R.id.ll_fence_high);
        fenceHighLineView = findViewById(R.id.ll_fence_high_line);
        carStyleSpinner.setOnItemSelectedListener(new SpinnerVisibilityListener(this));
        // 车辆长度
        carLengthSpinner = (Spinner) findViewById(R.id.spinner_car_long);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.ysh_car_long,
                android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carLengthSpinner.setAdapter(adapter2);
        // 车辆宽度
        carWidthSpinner = (Spinner) findViewById(R.id.spinner_car_width);
        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.ysh_car_width,
                android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carWidthSpinner.setAdapter(adapter3);
        // 车辆高度
        carHeightSpinner = (Spinner) findViewById(R.id.spinner_car_fench);
        ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this, R.array.ysh_car_height,
                android.R.layout.simple_spinner_item);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        carHeightSpinner.setAdapter(adapter4);
        // 车辆载重量
        carLoadEdit = (EditText) findViewById(R.id.edx_car_load);
        // 车辆载重量单位
        loadUnitSpinner = (Spinner) findViewById(R.id.spinner_car_load_unit);
        ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(this, R.array.load_unit,
                android.R.layout.simple_spinner_item);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        loadUnitSpinner.setAdapter(adapter5);
        // 车主信息
        ownerNameEdit = (EditText) findViewById(R.id.edx_car_owner_name);
        ownerTelEdit = (EditText) findViewById(R.id.edx_car_owner_tel);
        // 营运证号
        licenseEdit = (EditText) findViewById(R.id.edx_car_license);
        // 行驶证
        licenseImage = (ImageView) findViewById(R.id.img_car_license);
        licensePhotoButton = (Button) findViewById(R.id.bt_car_license);
        // The per-photo buttons are hidden, and taps on the ImageViews open the photo popup
        // instead.
        licensePhotoButton.setVisibility(View.GONE);
        licenseImage.setOnClickListener(this);
        // 车头照
        frontImage = (ImageView) findViewById(R.id.img_car_font);
        frontPhotoButton = (Button) findViewById(R.id.bt_car_front);
        frontPhotoButton.setVisibility(View.GONE);
        frontImage.setOnClickListener(this);
        // 车身照
        sideImage = (ImageView) findViewById(R.id.img_car_side);
        sidePhotoButton = (Button) findViewById(R.id.bt_car_side);
        sidePhotoButton.setVisibility(View.GONE);
        sideImage.setOnClickListener(this);
        // 车尾照
        backImage = (ImageView) findViewById(R.id.img_car_back);
        backPhotoButton = (Button) findViewById(R.id.bt_car_back);
        backPhotoButton.setVisibility(View.GONE);
        backImage.setOnClickListener(this);
        // 审核状态
        licenseStatusText = (TextView) findViewById(R.id.tx_car_license_status);
        frontStatusText = (TextView) findViewById(R.id.tx_car_front_status);
        sideStatusText = (TextView) findViewById(R.id.tx_car_side_status);
        backStatusText = (TextView) findViewById(R.id.tx_car_back_status);
        // 车辆信息
        String carStr = this.getIntent().getExtras().getString("info");
        // 编辑车辆(用于查询车辆信息)
        if (!carStr.isEmpty() && !carStr.equals("null")) {
            // Edit mode: the extra is neither empty nor the literal text "null", so it is parsed
            // as the car's JSON.
            titleText.setText("编辑车辆");
            // 获取原数据
            Resources r = this.getResources();
            // These arrays are the same resources the spinner adapters use, so an index found in
            // one selects the same entry in the spinner.
            String[] car_style = r.getStringArray(R.array.car_type);
            String[] car_long = r.getStringArray(R.array.ysh_car_long);
            String[] car_width = r.getStringArray(R.array.ysh_car_width);
            String[] car_load_unit = r.getStringArray(R.array.load_unit);
            try {
                // 解析车辆信息
                carInfo = new JSONObject(carStr);
                // 车辆Id
                carId = Integer.valueOf(carInfo.getString("car_id"));
                // 车牌号
                String number = nullToEmpty(carInfo.getString("car_no"));
                // Splits the stored plate into its first character and the rest; for example,
                // "京A12345" puts "京" on the button and "A12345" in the edit box.
                String numberTitle = number.substring(0, 1);
                String numberString = number.substring(1, number.length());
                Log.e("车牌简称", numberTitle);
                Log.e("车牌", numberString);
                selectNumberButton.setText(numberTitle);
                carNoEdit.setText(numberString);
                // 车牌号不得编辑
                carNoEdit.setEnabled(false);
                // The plate is locked while editing, but uploadCarInfo still sends it along with
                // car_id.
                selectNumberButton.setEnabled(false);
                carNoEdit.setBackgroundResource(R.color.bg_color);
                // 车载重量
                carLoadEdit.setText(nullToEmpty(carInfo.getString("car_load")));
                // 车主姓名
                ownerNameEdit.setText(nullToEmpty(carInfo.getString("owner_name")));
                // 车主电话
                ownerTelEdit.setText(nullToEmpty(carInfo.getString("owner_tel")));
                // 车辆类型
                String style = carInfo.getString("car_style");
                String length = carInfo.getString("car_long");
                // The width spinner is matched against the car_height field, the same key under
                // which uploadCarInfo sends the width spinner's value back.
                String width = carInfo.getString("car_height");
                String load_unit = carInfo.getString("car_load_unit");
                // 遍历车辆类型值数组索引位置
                int s = 0;
                // Each lookup is a linear scan. When no entry equals the stored text, the index
                // runs to the array length and is reset to 0, so the spinner falls back to its
                // first option.
                for (; s < car_style.length; s++) {
                    if (car_style[s].equals(style))
                        break;
                }
                if (s >= car_style.length)
                    s = 0;
                carStyleSpinner.setSelection(s);
                int l = 0;
                for (; l < car_long.length; l++) {
                    if (car_long[l].equals(length))
                        break;
                }
                if (l >= car_long.length)
                    l = 0;
                carLengthSpinner.setSelection(l);
                int w = 0;
                for (; w < car_width.length; w++) {
                    if (car_width[w].equals(width))
                        break;
                }
                if (w >= car_width.length)
                    w = 0;
                carWidthSpinner.setSelection(w);
                int unit = 0;
                for (; unit < car_load_unit.length; unit++) {
                    if (car_load_unit[unit].equals(load_unit))
                        break;
                }
                if (unit >= car_load_unit.length)
                    unit = 0;
                loadUnitSpinner.setSelection(unit);
                // ------------------车辆司机---------------------
                String driverID = carInfo.getString("driver_id");
                String driverName = carInfo.getString("driver_name");
                // Setting driverId here lets an edit pass the driver check in onClick without
                // picking a driver again.
                driverId = Integer.parseInt(driverID);
                driverNameEdit.setText(driverName);
                // -----------------营运证号----------------
                String license = carInfo.getString("license");
                licenseEdit.setText(license);

                // -----------------图片附件----------------
                // 行驶证
                String licenseUrl = ServerConfig.httpMsghtBaseUrl + carInfo.getString("accy_license_url");
                // 车头照
                String fontUrl = ServerConfig.httpMsghtBaseUrl + carInfo.getString("accy_front_url");
                // 车身照
                String sideUrl = ServerConfig.httpMsghtBaseUrl + carInfo.getString("accy_left_url");
                // 车尾照
                String backUrl = ServerConfig.httpMsghtBaseUrl + carInfo.getString("accy_back_url");
                // 照片Id
                String licensePhotoId = carInfo.getString("accy_license");
                String frontPhotoId = carInfo.getString("accy_front");
                String sidePhotoId = carInfo.getString("accy_left");
                String backPhotoId = carInfo.getString("accy_back");
                // Seeding all four slots with the stored ids means an edit that replaces no photo
                // can still send every accy_* id, because uploadCarInfo reads keys "1" to "4"
                // unconditionally.
                photoUrls.put(String.valueOf(licenseSlot), licensePhotoId);
                photoUrls.put(String.valueOf(frontSlot), frontPhotoId);
                photoUrls.put(String.valueOf(sideSlot), sidePhotoId);
                photoUrls.put(String.valueOf(backSlot), backPhotoId);
                // ----------------审核状态-----------------
                // 审核状态
                String licenseStatus = carInfo.getString("accy_license_status");
                String frontStatus = carInfo.getString("accy_front_status");
                String sideStatus = carInfo.getString("accy_left_status");
                String backStatus = carInfo.getString("accy_back_status");
                // The audit status labels are shown only in edit mode; in add mode they keep their
                // layout visibility.
                licenseStatusText.setVisibility(View.VISIBLE);
                frontStatusText.setVisibility(View.VISIBLE);
                sideStatusText.setVisibility(View.VISIBLE);
                backStatusText.setVisibility(View.VISIBLE);
                licenseStatusText.setText(getAuditStatusText(licenseStatus));
                frontStatusText.setText(getAuditStatusText(frontStatus));
                sideStatusText.setText(getAuditStatusText(sideStatus));
                backStatusText.setText(getAuditStatusText(backStatus));

                // 下载图片
                DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.car_add_default)
                        .showImageForEmptyUri(R.drawable.car_add_default).showImageOnFail(R.drawable.car_add_default)
                        .cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
                // RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000×1000
                // photo takes about 2 MB rather than 4 MB. A stored path that fails to load shows
                // car_add_default.
                ImageLoader.getInstance().displayImage(licenseUrl, licenseImage, options);
                ImageLoader.getInstance().displayImage(fontUrl, frontImage, options);
                ImageLoader.getInstance().displayImage(sideUrl, sideImage, options);
                ImageLoader.getInstance().displayImage(backUrl, backImage, options);

            } catch (JSONException e) {
                // JSONObject.getString throws on a missing key, so a missing field stops the
                // prefill at that point. Fields set before it keep their values, and later ones,
                // including the photos, stay at their defaults.
                e.printStackTrace();
            }
        } else {
            // 新增车辆标志
            titleText.setText("新增车辆");
        }
        // 标记刷新司机列表
        SettingsStore.setFreshDriverList(true, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 若标记为刷新司机列表,则重新获取司机列表
        SharedPreferences setting = this.getSharedPreferences("system_config", MODE_PRIVATE);
        // The flag is read straight from the system_config preferences, and the request below is
        // sent only while it is true.
        boolean isFreshDriverList = setting.getBoolean("FRESH_DRIVER_LIST", false);
        // 需要刷新司机列表
        if (isFreshDriverList) {
            // 标记不需要刷新司机列表
            SettingsStore.setFreshDriverList(false, this);
            // The flag is cleared before the request goes out, so a later resume does not ask
            // again unless something sets it back to true.
            showLoading();
            // 获取司机列表
            JSONObject user = SettingsStore.getUserInfo(this.getApplicationContext());
            RequestParams reqParams = new RequestParams();
            try {
                // A failure reading user_id or org_id is only logged, and the request is still
                // sent without those parameters.
                reqParams.put("user_id", user.get("user_id").toString());
                reqParams.put("org_id", user.get("org_id").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("params", reqParams.toString());
            // The response is handed to DriverListLoadHandler together with this activity.
            EventReporter.sendEvent(ServerConfig.getDriversUrl, reqParams, new DriverListLoadHandler(this));
        }
    }

    /**
     * 获取审核状态文本 审核状态( 1：未审核 2：已审核 3：审核未通过 4：已删除 ）
     */
    private static String getAuditStatusText(String status) {
        // A blank status and any code other than 2, 3 and 4 both show as 未审核. Text that is not
        // numeric throws NumberFormatException from the parse below.
        String txt = "未审核";
        if (InputValidator.isBlank(status)) {
            return txt;
        } else {
            int value = Integer.valueOf(status);
            if (value == 1)
                return "未审核";
            else if (value == 2)
                return "已审核";
            else if (value == 3)
                return "审核未通过";
            else if (value == 4)
                return "已删除";
            else
                return "未审核";
        }
    }

    /**
     * 显示图片上传窗口
     * */
    private void showPhotoPopup(final int slot) {
        // The popup and its views are built once and reused. The four listeners below are rebound
        // on every call, so the camera and album buttons always carry the slot of the image that
        // was just tapped.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
            popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
            popupWindow.setWidth(LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            // An empty drawable background, together with focusable and outside-touchable, lets a
            // touch outside the window dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setContentView(view);
            // 窗体父容器
            popupParent = (RelativeLayout) view.findViewById(R.id.parent);
            // 拍摄、选择、取消按钮
            popupCameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
            popupAlbumButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            popupCancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);
        }
        // 弹出后自动关闭
        popupParent.setOnClickListener(new AddInfoCloseListener(this));
        // 拍摄照片,保存至车辆照片
        popupCameraButton.setOnClickListener(new AddInfoCameraListener(this, slot));
        // 从相册选择照片
        popupAlbumButton.setOnClickListener(new AddInfoGalleryListener(this, slot));
        // 取消
        popupCancelButton.setOnClickListener(new AddInfoCancelListener(this));
        // 隐藏软键盘
        InputMethodManager im = (InputMethodManager) this.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // 车牌号
        im.hideSoftInputFromWindow(carNoEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // 车载重量
        im.hideSoftInputFromWindow(carLoadEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // 车辆所有人姓名
        im.hideSoftInputFromWindow(ownerNameEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // 车辆所有人电话
        im.hideSoftInputFromWindow(ownerTelEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // 动画显示
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_translate_in);
        // The slide-in animation runs on the inner layout, and the window itself is placed at the
        // bottom edge of rootView.
        popupLayout.startAnimation(anim);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置

    }

    /**
     * 刷新图片
     */
    private void refreshPhotoImage(int slot) {
        // The slot must already have a File in photoFiles; the lookup result is used without a
        // check.
        File file = (File) photoFiles.get(String.valueOf(slot));
        String firstPhotoPath = file.getAbsolutePath();
        switch (slot) {
        case licenseSlot:
            // Each case decodes the file through BitmapUtils with the ImageView it will go into,
            // then shows it there. A slot outside 1 to 4 reaches the default case, and nothing is
            // drawn.
            Bitmap bitmap1 = BitmapUtils.decodeSampledBitmap(firstPhotoPath, licenseImage);
            licenseImage.setImageBitmap(bitmap1);
            break;
        case frontSlot:
            Bitmap bitmap2 = BitmapUtils.decodeSampledBitmap(firstPhotoPath, frontImage);
            frontImage.setImageBitmap(bitmap2);
            break;
        case sideSlot:
            Bitmap bitmap3 = BitmapUtils.decodeSampledBitmap(firstPhotoPath, sideImage);
            sideImage.setImageBitmap(bitmap3);
            break;
        case backSlot:
            Bitmap bitmap4 = BitmapUtils.decodeSampledBitmap(firstPhotoPath, backImage);
            backImage.setImageBitmap(bitmap4);
            break;
        default:
            break;
        }
    }

    /**
     * null转为空
     */
    private static String nullToEmpty(String value) {
        // Treats both an empty string and the literal text "null", which JSONObject.getString
        // returns for a JSON null, as empty. The value itself must not be null.
        return value.isEmpty() || value.equals("null") ? "" : value;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the header buttons, the plate-prefix and driver pickers, and the
        // four photo images, dispatching on the view id.
        switch (v.getId()) {
        // 返回
        case R.id.bt_back: {
            this.finish();
            break;
        }
        case R.id.bt_save: {
            // The plate is rebuilt from the prefix button and the edit text, the same way
            // uploadCarInfo builds car_no.
            String title = selectNumberButton.getText().toString().trim();
            String numberStr = carNoEdit.getText().toString().trim();
            // 车牌号
            String number = title + numberStr;
            Log.e("车牌", number);
            // 车牌号码不能为空
            if (InputValidator.isBlank(number)) {
                Toast.makeText(this.getApplicationContext(), "车牌号不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            // 检验车牌号
            String regex = "^[一-龥|WJ]{1}[A-Z0-9]{6}$";
            // 编译正则表达式
            Pattern pattern = Pattern.compile(regex);
            // Requires exactly one character from the bracket class followed by six uppercase
            // letters or digits. "京A12345" passes, while "京a12345" (lower case) and "京A1234" (only
            // five after the prefix) both fail.
            Matcher matcher = pattern.matcher(number);
            // 车牌号格式不正确
            if (!matcher.matches()) {
                Toast.makeText(this.getApplicationContext(), "车牌号不能格式不正确！", Toast.LENGTH_SHORT).show();
                return;
            }
            // 车载重量不能为空
            String carLoad = carLoadEdit.getText().toString().trim();
            // 车载重量不能为空
            if (InputValidator.isBlank(carLoad)) {
                Toast.makeText(this.getApplicationContext(), "车载重不能为空！", Toast.LENGTH_SHORT).show();
                return;
            }
            // 选择司机
            if (driverId <= 0) {
                // driverId stays -1 until it is set from the stored car or a picked driver, so a
                // new car cannot be saved without one.
                Toast.makeText(this.getApplicationContext(), "请选择司机！", Toast.LENGTH_SHORT).show();
                return;
            }
            // 添加车辆,要求拍摄照片(编辑车辆,无需要求)
            if (carId <= 0) {
                // 拍摄或选择行驶证照片
                if (!photoFiles.containsKey(String.valueOf(licenseSlot))) {
                    // carId stays -1 unless onCreate parsed a car, so only new cars reach these
                    // checks. A new car must have a local file in each of the four slots before
                    // any upload starts.
                    Toast.makeText(this, "请拍照或选择行驶证照片！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 拍摄或选择车头照照片
                if (!photoFiles.containsKey(String.valueOf(frontSlot))) {
                    Toast.makeText(this, "请拍照或选择车头照片！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 拍摄或选择车身照照片
                if (!photoFiles.containsKey(String.valueOf(sideSlot))) {
                    Toast.makeText(this, "请拍照或选择车侧身照片！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 拍摄或选择车尾照照片
                if (!photoFiles.containsKey(String.valueOf(backSlot))) {
                    Toast.makeText(this, "请拍照或选择车尾照片！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // 开始上传照片(先上传照片,照片全部上传成功后再上传车辆信息)
            uploadPhoto(1);
            // Every check passed; photos go first, starting with slot 1, and uploadCarInfo runs
            // only after the slot number passes 4.
            break;
        }
        // 车牌简称
        case R.id.bt_select_number: {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            // 获取标题
            Resources r = this.getResources();

            // The dialog lists prefixesShow, while ItemPickerListener is given prefixes, so the
            // two resource arrays have to line up index for index.
            final String[] prefixes = r.getStringArray(R.array.ysh_car_number_prefix);
            String[] prefixesShow = r.getStringArray(R.array.ysh_car_number_prefix_show);
            builder.setItems(prefixesShow, new ItemPickerListener(this, prefixes));
            builder.show();
            break;
        }
        // 车辆司机
        case R.id.bt_selectDriver: {
            showDriverDialog();
            break;
        }
        // 行驶证
        case R.id.img_car_license: {
            // 显示选择图片类型面板
            showPhotoPopup(licenseSlot);
            break;
        }
        // 车头照
        case R.id.img_car_font: {
            // 显示选择图片类型面板
            showPhotoPopup(frontSlot);
            break;
        }
        // 车身照
        case R.id.img_car_side: {
            // 显示选择图片类型面板
            showPhotoPopup(sideSlot);
            break;
        }
        // 车尾照
        case R.id.img_car_back: {
            // 显示选择图片类型面板
            showPhotoPopup(backSlot);
            break;
        }
        }
    }

    /**
     * 显示司机
     * */
    private void showDriverDialog() {
        // Builds the item list from driverList in order and appends 新增司机 at the end. With three
        // drivers, indexes 0 to 2 are drivers and index 3 is 新增司机.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("车牌列表");
        List driverNames = new ArrayList();
        for (int i = 0; i < driverList.size(); i++) {
            JSONObject obj = (JSONObject) driverList.get(i);
            try {
                driverNames.add(obj.getString("driver_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 新增司机
        driverNames.add("新增司机");
        // The item index is handed to DriverPickerListener, which also receives this activity.
        builder.setItems((CharSequence[]) driverNames.toArray(new CharSequence[driverNames.size()]),
                new DriverPickerListener(this));
        builder.show();

    }

    /**
     * 上传图片
     * 
     * @param photoType 照片类型 1 驾驶证、2车头照、3车身侧照、4车尾照
     * */
    void uploadPhoto(int photoType) {
        // Each call starts at most one photo upload and returns. It recurses only to skip an
        // edit-mode slot that has no new file. For example, editing with a new file only in slot 3
        // runs 1 → 2 → 3, uploads slot 3 and returns; a call with 5 sends the car info.
        if (carId > 0) {
            if (photoType > backSlot) {
                showProgressCancelable("正在上传车辆信息！", false);
                uploadCarInfo();
                return;
            } else {
                // The progress text counts against a fixed total of four, even when edit mode
                // skips slots.
                showProgressCancelable("正在上传第 " + photoType + " 张照片/ 总 4 张", false);
                if (photoFiles.containsKey(String.valueOf(photoType))) {
                    String photoPath = ((File) photoFiles.get(String.valueOf(photoType))).getAbsolutePath();
                    if (photoType == licenseSlot) {
                        uploadPhotoFile(photoPath, "驾驶证", String.valueOf(licenseSlot));
                    } else if (photoType == frontSlot) {
                        uploadPhotoFile(photoPath, "车头照", String.valueOf(frontSlot));
                    } else if (photoType == sideSlot) {
                        uploadPhotoFile(photoPath, "车侧身照", String.valueOf(sideSlot));
                    } else if (photoType == backSlot) {
                        uploadPhotoFile(photoPath, "车尾照", String.valueOf(backSlot));
                    }
                    return;
                } else {
                    // Editing keeps the stored photo for this slot and moves on to the next slot
                    // number.
                    uploadPhoto(photoType + 1);
                }
            }
        } else {
            if (photoType > backSlot) {
                showProgressCancelable("正在上传车辆信息！", false);
                uploadCarInfo();
                return;
            } else {
                showProgressCancelable("正在上传第 " + photoType + " 张照片/ 总 4 张", false);
                // Add mode looks up every slot without a check, relying on onClick having
                // confirmed that all four files are present.
                String photoPath = ((File) photoFiles.get(String.valueOf(photoType))).getAbsolutePath();
                if (photoType == licenseSlot) {
                    uploadPhotoFile(photoPath, "驾驶证", String.valueOf(licenseSlot));
                } else if (photoType == frontSlot) {
                    uploadPhotoFile(photoPath, "车头照", String.valueOf(frontSlot));
                } else if (photoType == sideSlot) {
                    uploadPhotoFile(photoPath, "车侧身照", String.valueOf(sideSlot));
                } else if (photoType == backSlot) {
                    uploadPhotoFile(photoPath, "车尾照", String.valueOf(backSlot));
                }
                return;
            }
        }
    }

    /**
     * 上传车辆信息
     * */
    private void uploadCarInfo() {

        // Sends the form and the four photo ids as one request. photoUrls must hold keys "1" to
        // "4" by now, because each is read directly.
        JSONObject user = SettingsStore.getUserInfo(this.getApplicationContext());
        RequestParams reqParams = new RequestParams();
        Log.e("uploadPhotoIds", photoUrls.toString());
        Log.e("0", photoUrls.get("1").toString());
        Log.e("1", photoUrls.get("2").toString());
        Log.e("2", photoUrls.get("3").toString());
        Log.e("3", photoUrls.get("4").toString());
        try {
            // car_id is sent only when a car was parsed in onCreate; a new car leaves it out.
            if (carId >= 0)
                reqParams.put("car_id", "" + carId);
            String num = selectNumberButton.getText().toString().trim();
            String no = carNoEdit.getText().toString().trim();
            reqParams.put("car_no", num + no);
            if (driverId >= 0)
                reqParams.put("driver_id", String.valueOf(driverId));
            reqParams.put("car_style", carStyleSpinner.getSelectedItem().toString());
            reqParams.put("car_long", carLengthSpinner.getSelectedItem().toString());
            // The width spinner's value is sent under car_height, mirroring the key it was read
            // from in onCreate.
            reqParams.put("car_height", carWidthSpinner.getSelectedItem().toString());
            reqParams.put("car_load", carLoadEdit.getText().toString());
            reqParams.put("car_load_unit", loadUnitSpinner.getSelectedItem().toString());
            reqParams.put("owner_name", ownerNameEdit.getText().toString());
            reqParams.put("owner_tel", ownerTelEdit.getText().toString());
            reqParams.put("car_volume", "");
            reqParams.put("car_brand", "");
            reqParams.put("license", licenseEdit.getText().toString());
            // The slot-to-field mapping: 1 goes to accy_license, 3 (side) to accy_left, 2 to
            // accy_front and 4 to accy_back. accy_right is always sent empty.
            reqParams.put("accy_license", photoUrls.get("1").toString());
            reqParams.put("accy_left", photoUrls.get("3").toString());
            reqParams.put("accy_front", photoUrls.get("2").toString());
            reqParams.put("accy_right", "");
            reqParams.put("accy_back", photoUrls.get("4").toString());
            reqParams.put("expands", "");
            reqParams.put("_order_id", "");
            reqParams.put("user_id", user.get("user_id").toString());
            reqParams.put("org_id", user.get("org_id").toString());

        } catch (Exception e) {
            // Any failure while building the parameters hides the loading state, shows a
            // save-failed toast and sends nothing.
            e.printStackTrace();
            hideLoading();
            Toast.makeText(this, "保存车辆信息失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("params", reqParams.toString());
        // The save response is handled by SaveCarInfoHandler, which is given this activity.
        EventReporter.postEvent(ServerConfig.saveCarInfoUrl, reqParams, new SaveCarInfoHandler(this));

    }

    /**
     * 获取从相机或者相册
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album picks come back with a request code of 100 plus the slot. Smaller request codes
        // are read as the slot itself for a camera shot.
        if (resultCode == RESULT_OK) {
            // 选择车辆图片后返回
            if (requestCode >= 100) {
                Log.e("msgColl", "选择相册后返回" + resultCode);
                if (data != null) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    // The picked Uri is resolved to a file path through the MediaStore DATA
                    // column.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // A pick with no row or no path in the DATA column leaves the slot as it was.
                    String picturePath = null;
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0)
                            picturePath = cursor.getString(columnIndex);
                        cursor.close();
                    }
                    if (picturePath == null)
                        return;
                    if (photoFiles == null) {
                        photoFiles = new HashMap();
                    }
                    // Stores the file under the slot key; for example, request code 102 stores it
                    // as "2" (front) and redraws frontImage.
                    photoFiles.put(String.valueOf(requestCode - 100), new File(picturePath));
                    // 刷新图片
                    refreshPhotoImage(requestCode - 100);
                }
                // 拍摄车辆图片后返回
            } else if (resultCode == RESULT_OK) {
                // The camera path only redraws the slot, so a File for that slot must already be
                // in photoFiles when the result arrives.
                refreshPhotoImage(requestCode);
            }
        }
    }

    /**
     * 上传照片
     */
    private void uploadPhotoFile(final String filePath, final String type, final String slot) {
        // The type label, the slot key and the path are handed to the thread, and the photo upload
        // runs off the calling thread once start() is called.
        Log.e("filePath", filePath);
        // 用户信息
        SettingsStore.getUserInfo(this.getApplicationContext());
        // 开始上传
        CarPhotoUploadThread uploadThread = new CarPhotoUploadThread(this, type, slot, filePath);
        uploadThread.start();
    }
}
