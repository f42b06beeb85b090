/*
 * Collects evidence for one vehicle (driver phone, company name and up to eight photos) and
 * submits it to the server. Tapping a photo slot opens a bottom popup offering camera, album or
 * preview; the result comes back through onActivityResult into setPhoto, which shrinks large local
 * files into the external cache dir and records each slot as an Option in photoInfos keyed by
 * photo code 1 to 8. Pressing Next checks the phone number and three required photos, then walks
 * the slots in order through uploadPhotoAt and messageHandler before submitEvidence posts the
 * form. The exit broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.vellarex.calf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vellarex.calf.base.BaseActivity;
import com.vellarex.calf.exception.CompressException;
import com.vellarex.calf.model.Option;
import com.vellarex.calf.util.EventReporter;
import com.vellarex.calf.util.FileUtils;
import com.vellarex.calf.util.InputValidator;
import com.vellarex.calf.util.SettingsStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks and long clicks itself: a click on a photo slot opens the chooser popup, and a
 * long click previews the stored photo.
 */
public class AddCarEvidenceActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    protected CheckBox moreCheckBox;
    protected LinearLayout extraLayout;

    protected Button nextButton;
    protected Button backButton;
    protected Button addButton;

    protected boolean hasGoods;
    /** 修改已有车辆（否则为新建） */
    boolean isEdit;
    protected String orderId;
    protected boolean extraFlag;
    protected String carId;
    protected String orgId;
    protected String userId;
    protected final String[] photoTypeNames = new String[] { "驾驶证", "行驶证", "身份证", "车头照片", "车正侧身照片", "车尾照片", "工商执照", "营运执照" };
    /**
     * Maps a photo code (1 to 8) to an Option whose value is a local path or a remote file name,
     * whose key is sent in the form, and whose enabled flag is the isRemote argument last passed
     * to setPhoto.
     */
    protected HashMap photoInfos = new HashMap();
    private final int driverLicenseType = 1;
    private final int carLicenseType = 2;
    private final int drivingIdType = 3;
    private String oldAccyIds;
    /**
     * Also serves as the base for album request codes, since onActivityResult treats any code of
     * 100 or more as an album pick for slot requestCode - 100; it is also the request code used to
     * start the goods screens.
     */
    private final int albumRequestCode = 100;
    /**
     * These eight codes are the keys of photoInfos, the slot numbers walked by uploadPhotoAt (1
     * through operatingLicenseCode), and the camera request codes read by onActivityResult.
     */
    protected final int driverLicenseCode = 1;
    protected final int carLicenseCode = 2;
    protected final int drivingIdCode = 3;
    protected final int carHeadCode = 4;
    protected final int carFrontCode = 5;
    protected final int carTailCode = 6;
    protected final int industrialLicenseCode = 7;
    protected final int operatingLicenseCode = 8;
    protected final int noCode = -1;

    protected String extraText;
    protected Map pendingMap = new HashMap();
    protected Map extraMap = new HashMap();
    private CompoundButton.OnCheckedChangeListener moreCheckListener = new CarEvidenceCheckedListener(this);

    /**
     * Registered for the "com.vellarex.calf.exit" action in onCreate and unregistered in
     * onDestroy; the two calls must stay paired.
     */
    private BroadcastReceiver exitReceiver = new AddEvidenceFinishReceiver(this);
    /**
     * Receives the step messages from sendStepMessage (what 1, arg1 the next slot) and the what 2
     * message that uploadPhotoAt sends once every slot has been handled.
     */
    Handler messageHandler = new ImageUploadHandler(this);
    boolean splashChecked;
    
    protected ImageView carLicensePhoto;
    protected ImageView driverLicensePhoto;
    protected ImageView drivingIdPhoto;
    protected ImageView carHeadPhoto;
    protected ImageView carFrontPhoto;
    protected ImageView carTailPhoto;
    protected ImageView industrialLicensePhoto;
    protected ImageView operatingLicensePhoto;

    protected EditText driverTelEdit;
    protected EditText companyNameEdit;

    // 弹出窗口
    protected RelativeLayout popupParent;

    protected LinearLayout popupLayout;
    protected Button cameraButton;
    protected Button albumButton;
    protected Button previewButton;
    protected Button cancelButton;
    protected String photoDirectory;
    /**
     * Read back as the image path when a camera result arrives, because the camera branch of
     * onActivityResult ignores the returned Intent.
     */
    protected String tempPhotoPath;
    protected DisplayImageOptions imageOptions;
    protected ImageLoader imageLoader;
    /**
     * Created on the first showPhotoPopup call and reused afterwards, so the popup button fields
     * are null until a photo slot has been tapped once.
     */
    protected PopupWindow popupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_carevidence);

        // org_id and user_id are read in separate try blocks, so a missing org_id does not stop
        // user_id from being read; a missing key leaves that field null, and it is later sent
        // as-is in submitEvidence.
        JSONObject userInfo = SettingsStore.getUserInfo(getApplicationContext());

        try {
            orgId = userInfo.get("org_id").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            userId = userInfo.get("user_id").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            driverTelEdit = (EditText) findViewById(R.id.edt_driver_tel);
            companyNameEdit = (EditText) findViewById(R.id.edt_driver_com);
            driverTelEdit.setOnFocusChangeListener(this);
            companyNameEdit.setOnFocusChangeListener(this);
            carLicensePhoto = (ImageView) findViewById(R.id.img_car_license_photo);
            bindPhotoView(carLicensePhoto);
           
            driverLicensePhoto = (ImageView) findViewById(R.id.img_driver_license_photo);
            bindPhotoView(driverLicensePhoto);
            drivingIdPhoto = (ImageView) findViewById(R.id.img_driving_id_photo);
            drivingIdPhoto.requestFocus();
            bindPhotoView(drivingIdPhoto);
            carHeadPhoto = (ImageView) findViewById(R.id.img_car_head_photo);
            bindPhotoView(carHeadPhoto);
            carFrontPhoto = (ImageView) findViewById(R.id.img_car_font_photo);
           bindPhotoView(carFrontPhoto);
            carTailPhoto = (ImageView) findViewById(R.id.img_car_taril_photo);
            bindPhotoView(carTailPhoto);
            industrialLicensePhoto = (ImageView) findViewById(R.id.img_industrial_lincense_photo);
            bindPhotoView(industrialLicensePhoto);
            operatingLicensePhoto = (ImageView) findViewById(R.id.img_operating_lincense_photo);
            bindPhotoView(operatingLicensePhoto);

            moreCheckBox = (CheckBox) findViewById(R.id.chb_more);
            // The listener is attached before setChecked(true), so it also runs for this initial
            // change if the checkbox starts unchecked.
            moreCheckBox.setOnCheckedChangeListener(moreCheckListener);
            extraLayout = (LinearLayout) findViewById(R.id.ll_car_extraEvidence);
            moreCheckBox.setChecked(true);
            backButton = (Button) findViewById(R.id.btn_back);
            backButton.setOnClickListener(this);
            nextButton = (Button) findViewById(R.id.btn_next);
            nextButton.setOnClickListener(this);
            addButton = (Button) findViewById(R.id.btn_add);
            addButton.setOnClickListener(this);

            try {
                // Wrapped in its own try so that a failure here leaves photoDirectory null without
                // skipping the image loader setup below.
                photoDirectory = Environment.getExternalStorageDirectory().getPath() + "/YSH/CAR/";
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The default car image is used for the loading, empty-URI and failed states alike.
            // RGB_565 uses two bytes per pixel instead of four, which halves the memory used by
            // each thumbnail.
            imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.car_add_default)
                    .showImageForEmptyUri(R.drawable.car_add_default).showImageOnFail(R.drawable.car_add_default).cacheInMemory().cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            // The loader is a process-wide singleton, so it is initialised only if no earlier
            // screen has done so; setPhoto repeats this check in case it runs before onCreate has
            // finished.
            imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getApplication()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vellarex.calf.exit");
        registerReceiver(exitReceiver, intentFilter);

    }

    /**
     * Shows the camera/album/preview chooser for one photo slot; type is the photo code that the
     * camera and album listeners carry into the request they start.
     */
    private void showPhotoPopup(final int type) {

        try {

            if (popupWindow == null) {

                popupWindow = new PopupWindow(this);
                View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
                popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
                popupWindow.setWidth(LayoutParams.MATCH_PARENT);
                popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
                // A non-null background is what lets a focusable, outside-touchable PopupWindow
                // close on a touch outside it or on the back key.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setContentView(view);
                popupParent = (RelativeLayout) view.findViewById(R.id.parent);
                cameraButton = (Button) view.findViewById(R.id.item_popupwindows_camera);
                albumButton = (Button) view.findViewById(R.id.item_popupwindows_Photo);
                previewButton = (Button) view.findViewById(R.id.item_popupwindows_preview);
                cancelButton = (Button) view.findViewById(R.id.item_popupwindows_cancel);

            }

            Option option = (Option) photoInfos.get(type);

            // Preview is offered only when the slot holds a value longer than three characters, so
            // an empty or very short path hides the button.
            if (option != null && option.value != null && option.value.length() > 3) {
                previewButton.setVisibility(View.VISIBLE);
            } else {
                previewButton.setVisibility(View.GONE);
            }

            // Listeners are rebound on every call because the popup is shared: without this, the
            // buttons would still carry the type and Option of the slot tapped first.
            previewButton.setOnClickListener(new PreviewPhotoListener(this, option));
            popupParent.setOnClickListener(new AddEvidenceCloseListener(this));
            cameraButton.setOnClickListener(new AddEvidenceCameraListener(this, type));

            albumButton.setOnClickListener(new AddEvidenceGalleryListener(this, type));

            cancelButton.setOnClickListener(new AddEvidenceCancelListener(this));

            // Both text fields are closed to the keyboard so that it does not cover the popup
            // anchored at the bottom of the screen.
            InputMethodManager inputMgr = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);

            inputMgr.hideSoftInputFromWindow(driverTelEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputMgr.hideSoftInputFromWindow(companyNameEdit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_translate_in);
            popupLayout.startAnimation(animation);

            popupWindow.showAtLocation((View) findViewById(R.id.ll_main), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a login (LoginResponseCallback sets ServerConfig.isLoggedIn, ExitDialogListener
        // clears it), every resume sends the user to SplashActivity and closes this screen.
        if (!ServerConfig.isLoggedIn) {
            startActivity(new Intent(getApplication(), SplashActivity.class));
            finish();
        }
    }

    /**
     * Every photo slot sends both its click and its long click to this activity; the view id tells
     * the handlers which slot it is.
     */
    private void bindPhotoView(ImageView imageView) {
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(this);
    }

    /**
     * Three cases are told apart by request and result codes: goods-screen result 100, album
     * result (request code 100 + slot), and camera result (request code equal to the slot code).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A goods screen that finishes with result code 100 closes this screen too and passes the
        // same result code to its own caller.
        if (requestCode == albumRequestCode && resultCode == albumRequestCode) {
            setResult(albumRequestCode);
            finish();
        }

        if (resultCode == RESULT_OK) {
            // Album picks come back as a content Uri. The MediaStore DATA column is queried to
            // turn it into a file path, and the cursor is closed in finally even if the query or
            // read throws.
            if (requestCode >= albumRequestCode) {

                if (data == null) {
                    return;
                }

                Cursor cursor = null;
                try {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                    String picturePath = cursor.getString(columnIndex);
                    // The slot is the offset from the base; for example, request code 104 gives
                    // index 4, carHeadCode.
                    int index = requestCode - albumRequestCode;
                    setPhoto(index, picturePath, "", false);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

            } else {

                // The camera result carries no path, so the file written to tempPhotoPath is used
                // for the slot whose code was the request code.
                try {
                    setPhoto(requestCode, tempPhotoPath, "", false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    protected final void setNextButtonConfirm() {
        nextButton.setText(R.string.confrim_update);
    }

    /** 保存成功后，界面转为修改这辆已保存的车（isEdit 不变：保存回调随后按它选提示） */
    final void refreshCarInfo() {
        setNextButtonConfirm();
        addButton.setVisibility(View.VISIBLE);
    }

    /** 保存成功后通知车辆列表刷新 */
    static void onSaveFinished(AddCarEvidenceActivity activity) {
        activity.sendBroadcast(new Intent("com.vellarex.calf.addgoods"));
    }

    /**
     * Stores a photo for one slot and shows it. isRemote marks a server file name, which is
     * neither compressed nor shown from disk; key is the server identifier, given as "" by the
     * picker paths.
     */
    protected final void setPhoto(int index, String picturePath, String key, boolean isRemote) {
        
        // An empty path changes nothing, so the slot keeps its previous photo.
        if (picturePath.length() > 0) {
            
            try{
            // Only local files larger than 150 KB (153600 bytes) are recompressed. If compression
            // returns null or "" the slot is left unchanged, but if it throws, the exception is
            // caught and the original path is stored instead.
            if (!isRemote && FileUtils.getFileSize(picturePath) > 150 * 1024) {
                String fileName = compressPhoto(picturePath);
           
            if(fileName==null){
                return;
            }
            if(fileName.length()<=0){
                return;
            }
                picturePath = fileName;
            }
            }catch(Exception e){
                
                e.printStackTrace();
            }

            if (photoInfos == null) {
                photoInfos = new HashMap();
            }
            // When a slot is refilled, its existing Option is reused and its fields are
            // overwritten rather than a new entry being added.
            Option option = (Option) photoInfos.get(index);

            if (option == null) {
                option = new Option();
            } else {

                try {
                    File file = new File(option.value);
                    // Only a file directly inside the external cache dir is deleted, meaning a
                    // copy that compressPhoto wrote; an original in the gallery or camera folder
                    // is left in place.
                    if (file.exists() && file.getParent().equals(getExternalCacheDir().getAbsolutePath())) {
                        file.delete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            option.enabled = isRemote;
            option.value = picturePath;

            option.key = key;
            photoInfos.put(index, option);

            String displayUrl;

            if (!isRemote) {
                displayUrl = "file://" + picturePath;
            } else {
                displayUrl = ServerConfig.httpBaseUrl + "/msght/" + FileUtils.toMarkedFileName(picturePath);
            }

            if (imageLoader == null) {
                imageLoader = ImageLoader.getInstance();
            }

            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            }

            // Each slot moves focus to its label view and then loads the image into its own
            // ImageView. A code outside 1 to 8 is still stored in photoInfos but is not shown.
            switch (index) {
            case driverLicenseCode:

                findViewById(R.id.tv_driver_license).requestFocus();

                imageLoader.displayImage(displayUrl, driverLicensePhoto, imageOptions);
                break;
            case carLicenseCode:

                findViewById(R.id.tv_car_license).requestFocus();

                imageLoader.displayImage(displayUrl, carLicensePhoto, imageOptions);
                break;
            case drivingIdCode:

                findViewById(R.id.tv_driving_id).requestFocus();

                imageLoader.displayImage(displayUrl, drivingIdPhoto, imageOptions);
                break;
            case carHeadCode:

                findViewById(R.id.tv_car_head_photo).requestFocus();

                imageLoader.displayImage(displayUrl, carHeadPhoto, imageOptions);
                break;
            case carFrontCode:

                findViewById(R.id.tv_car_font_photo).requestFocus();

                imageLoader.displayImage(displayUrl, carFrontPhoto, imageOptions);
                break;
            case carTailCode:
                findViewById(R.id.tv_car_taril_photo).requestFocus();

                imageLoader.displayImage(displayUrl, carTailPhoto, imageOptions);
                break;
            case industrialLicenseCode:
                findViewById(R.id.tv_industrial_lincense_photo).requestFocus();
                imageLoader.displayImage(displayUrl, industrialLicensePhoto, imageOptions);
                break;
            case operatingLicenseCode:
                findViewById(R.id.tv_operating_lincense_photo).requestFocus();
                imageLoader.displayImage(displayUrl, operatingLicensePhoto, imageOptions);
                break;

            }
        }

    }

    /**
     * Produces a downscaled JPEG copy in the external cache dir, named with a random UUID plus the
     * source file's extension, and returns its full path. On any failure it returns "", and
     * setPhoto then leaves the slot unchanged.
     */
    private String compressPhoto(String picturePath) {

        float height = 0;
        float width = 0;
        float ratio = 1.0f;
         
        // Maximum width, maximum height and JPEG quality come from stored settings rather than
        // constants.
        height = SettingsStore.getPicMaxHeight(getApplication());
        width = SettingsStore.getPicMaxWidth(getApplication());
        int quality = SettingsStore.getPicQuality(getApplication());

        // The first decode only fills in outWidth and outHeight without allocating pixels; the
        // flag is then cleared so the second decode loads a real bitmap.
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, option);
        option.inJustDecodeBounds = false;

        // The long side is compared with its own limit: landscape uses the width, portrait uses
        // the height, and a square image matches neither branch and keeps ratio 1.
        int widthOrg = option.outWidth;// 获取图片原始宽度
        int heightOrg = option.outHeight;// 获取图片原始高度

        // 根据宽高压缩
        if (widthOrg > heightOrg && widthOrg > width) {
            ratio = option.outWidth / width;
        } else if (widthOrg < heightOrg && heightOrg > height) {
            ratio = option.outHeight / height;
        }
        if (ratio <= 0.0f) {
            ratio = 1.0f;
        
        }
        // A ratio between 1.3 and 2 is raised to 2, so a 1.5 ratio samples at 2 instead of
        // truncating to 1. For example, a 3000x2000 image with max width 1000 gives ratio 3.0, and
        // inSampleSize 3, which the decoder rounds down to a power of two (2).
        if(ratio>1.3f&&ratio<2.0f){
            ratio=2.0f;
        }
        option.inSampleSize = (int) ratio;
        
        Bitmap bmp = BitmapFactory.decodeFile(picturePath, option);
        // The sampled bitmap is encoded as JPEG at the configured quality, then decoded again so
        // that the saved file reflects that quality setting.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 压缩为jpg后重新解码
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        Bitmap newBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);

            if (newBitmap != null) {
                String newFileName = UUID.randomUUID().toString();
                String extendsName = picturePath.substring(picturePath.lastIndexOf("."));
                
                String parentDirectory = getExternalCacheDir().getAbsolutePath();
                Log.d("updatePicture", "新文件名："+newFileName+"扩展名："+extendsName+"父路径："+parentDirectory);
                // picturePath is reused for the cache path without an extension; saveBitmap
                // receives the extension separately, and the returned string adds it back.
                picturePath = parentDirectory + File.separator + newFileName;
              try{
                if(FileUtils.saveBitmap(picturePath, extendsName,newBitmap)){
                    return picturePath + extendsName;
                }
               }catch(IOException e){
                   // An IOException or a CompressException shows the out-of-storage toast; other
                   // exceptions are only logged, and all three fall through to return "".
                   Toast.makeText(getApplication(), "存储空间不足,生成临时文件失败,请及时清理手机空间", Toast.LENGTH_SHORT).show();
                   e.printStackTrace();
               }
               catch(CompressException e){
                   Toast.makeText(getApplication(), "存储空间不足,生成临时文件失败,请及时清理手机空间", Toast.LENGTH_SHORT).show();
               }catch(Exception e){
                 
                   e.printStackTrace();
               }
               
                
            }

        return "";
    }
    
    /**
     * photoInfos is set to null here; submitEvidence then skips the photo fields and the request
     * entirely, and setPhoto would create a new map if it is called again.
     */
    @Override
    protected void onDestroy() {
       
        if(photoInfos!=null) {
            photoInfos.clear();
            photoInfos=null;
        }
        if(imageOptions!=null){
            imageOptions=null;
        }
        unregisterReceiver(exitReceiver);
         super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        boolean goOn = false;
        switch (view.getId()) {
        case R.id.btn_back:
           // Leaving through Back empties the external cache dir, which removes every compressed
           // copy made on this screen, before finishing.
           try{     FileUtils.clearDirectory(getExternalCacheDir());
        }catch(Exception e){
            e.printStackTrace();
        }
            finish();
            break;
        case R.id.btn_add:
            startGoodsActivity();
            break;
        case R.id.img_car_license_photo:
            showPhotoPopup(carLicenseCode);
            break;
        case R.id.img_driver_license_photo:
            showPhotoPopup(driverLicenseCode);
            break;
        case R.id.img_driving_id_photo:
            showPhotoPopup(drivingIdCode);
            break;
        case R.id.img_car_head_photo:
            showPhotoPopup(carHeadCode);
            break;
        case R.id.img_car_font_photo:
            showPhotoPopup(carFrontCode);
            break;
        case R.id.img_car_taril_photo:
            showPhotoPopup(carTailCode);
            break;
        case R.id.img_industrial_lincense_photo:
            showPhotoPopup(industrialLicenseCode);
            break;
        case R.id.img_operating_lincense_photo:
            showPhotoPopup(operatingLicenseCode);
            break;

        case R.id.btn_next:

            // Checks run in a fixed order (phone number, vehicle licence photo, driver licence
            // photo, ID photo) and only the first failure is shown as a toast. The other five
            // photos are optional.
            if (!InputValidator.isPhoneNumber(driverTelEdit.getText().toString().trim())) {
                showToast(R.string.need_driver_tel);

            } else if (photoInfos.containsKey(carLicenseCode) && photoInfos.get(carLicenseCode) != null) {

                if (photoInfos.containsKey(driverLicenseCode) && photoInfos.get(driverLicenseCode) != null) {

                    if (photoInfos.containsKey(drivingIdCode) && photoInfos.get(drivingIdCode) != null) {
                        goOn = true;
                    } else {
                        showToast(R.string.need_driver_id_photo);
                    }
                } else {
                    showToast(R.string.need_driver_lincense_photo);
                }
            } else {
                showToast(R.string.need_car_lincense_photo);

            }

            if (goOn) {

                // Slots not marked enabled that carry a non-empty key have their keys joined with
                // commas into oldAccyIds, which submitEvidence sends as old_accy_ids.
                for (Map.Entry entry : (Set<Map.Entry>) photoInfos.entrySet()) {

                    Option info = (Option) entry.getValue();

                    if (info != null) {

                        if (!info.enabled) {

                            if (info.key != null && info.key.length() > 0) {
                                if (oldAccyIds == null || oldAccyIds.length() <= 0) {
                                    oldAccyIds = info.key;
                                } else {
                                    oldAccyIds = oldAccyIds + "," + info.key;
                                }
                            }

                        }
                    }
                }

                 // Starts the slot-by-slot chain at driverLicenseCode; the rest is driven by
                 // messages to messageHandler.
                 uploadPhotoAt(1);
            }

            break;

        default:
            break;
        }
    }

    private void showToast(int resId) {

        Toast toast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
        toast.show();

    };

    /**
     * Opens the stored photo of the long-pressed slot in PreviewPictureActivity; an empty slot or
     * an unknown view does nothing.
     */
    public boolean onLongClick(View view) {

        Option option = null;

        switch (view.getId()) {
        case R.id.img_car_license_photo:

            option = (Option) photoInfos.get(carLicenseCode);

            break;
        case R.id.img_driver_license_photo:

            option = (Option) photoInfos.get(driverLicenseCode);
            break;
        case R.id.img_driving_id_photo:

            option = (Option) photoInfos.get(drivingIdCode);
            break;

        case R.id.img_car_head_photo:

            option = (Option) photoInfos.get(carHeadCode);
            break;
        case R.id.img_car_font_photo:

            option = (Option) photoInfos.get(carFrontCode);
            break;
        case R.id.img_car_taril_photo:

            option = (Option) photoInfos.get(carTailCode);
            break;
        case R.id.img_industrial_lincense_photo:
            option = (Option) photoInfos.get(industrialLicenseCode);
            break;
        case R.id.img_operating_lincense_photo:
            option = (Option) photoInfos.get(operatingLicenseCode);
            break;

        default:
            break;
        }

        if (option != null) {

            if (option.value != null && option.value.length() > 0) {
                Intent intent = new Intent();
                intent.setClass(getApplication(),PreviewPictureActivity.class);
                // islocal is the inverse of enabled, so a photo stored with isRemote=false is
                // previewed as a local file.
                intent.putExtra("islocal", !option.enabled);
                intent.putExtra("file_url", option.value);
                startActivity(intent);
            }
        }

        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    /**
     * Handles one slot per call. An empty or enabled slot is skipped by posting the next index at
     * once; any other slot shows progress and starts an EvidencePhotoUploadThread for that slot.
     */
    void uploadPhotoAt(int index) {

        // Past operatingLicenseCode (8) all slots are done, and message what 2 is sent instead of
        // another step.
        if (index > operatingLicenseCode) {
            messageHandler.sendEmptyMessage(2);

        } else {

            Option option = (Option) photoInfos.get(index);

            // Skipping goes through the handler rather than a direct recursive call, so even a run
            // of empty slots advances one message at a time.
            if (option == null || option.enabled) {
                sendStepMessage(index + 1);
                return;
            }

            showProgress("正在提交取证图片");
            new EvidencePhotoUploadThread(this, index, option).start();
        }
    }

    /**
     * Posts what 1 with arg1 set to the next slot; for example, after slot 3 this sends arg1 4.
     */
    final void sendStepMessage(int nextIndex) {
        Message msg = messageHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = nextIndex;
        messageHandler.sendMessage(msg);
    }

    /**
     * Builds the save request from the text fields and each slot's key. Blank text and empty keys
     * are left out, while user_id and org_id are always put, even when null.
     */
    protected final void submitEvidence() {

        RequestParams params = new RequestParams();

        // car_id is sent only when a non-blank id is known, which lets the same request serve both
        // a new vehicle and an edit of a saved one.
        if (carId != null && carId.trim().length() > 0) {
            params.put("car_id", carId);
        }

        params.put("user_id", userId);
        params.put("org_id", orgId);

        String companyName = companyNameEdit.getText().toString().trim();

        if (companyName != null && companyName.length() > 0) {
            params.put("com_name", companyName);
        }

        String driverTelNumber = driverTelEdit.getText().toString().trim();

        if (driverTelNumber != null && driverTelNumber.length() > 0) {
            params.put("driver_tel", driverTelNumber);
            Log.e("drivertel", driverTelNumber);
        }

        // The whole photo section, the progress dialog and the request itself sit inside this
        // check, so nothing is sent when photoInfos is null.
        if (photoInfos != null) {

            Option option = (Option) photoInfos.get(carLicenseCode);

            if (option != null && option.key != null && option.key.length() > 0) {
                params.put("accy_license", option.key);
            }

            option = (Option) photoInfos.get(driverLicenseCode);

            if (option != null && option.key != null && option.key.length() > 0) {
                params.put("accy_driver", option.key);
            }
            option = (Option) photoInfos.get(drivingIdCode);

            if (option != null && option.key != null && option.key.length() > 0) {
                params.put("accy_id", option.key);
            }
            option = (Option) photoInfos.get(carHeadCode);

            if (option != null && option.key != null && option.key.length() > 0) {
                params.put("accy_front", option.key);
            }
            option = (Option) photoInfos.get(carFrontCode);

            if (option != null && option.key != null && option.key.length() > 0) {
                params.put("accy_side", option.key);
            }
            option = (Option) photoInfos.get(carTailCode);

            if (option != null && option.key != null && option.key.length() > 0) {
                params.put("accy_back", option.key);
            }

            option = (Option) photoInfos.get(industrialLicenseCode);

            if (option != null && option.key != null && option.key.length() > 0) {
                params.put("accy_business", option.key);
            }

            option = (Option) photoInfos.get(operatingLicenseCode);

            if (option != null && option.key != null && option.key.length() > 0) {
                params.put("accy_trading", option.key);
            }

            if (oldAccyIds != null && oldAccyIds.length() > 0) {
                params.put("old_accy_ids", oldAccyIds);
            }

            params.put("busi_type", "1");

            showProgress("正在提交取证信息");
            // The response is handled by SaveCarEvidenceCallback, which receives this activity.
            EventReporter.sendEvent(ServerConfig.saveCarInfoHttpUrl, params, new SaveCarEvidenceCallback(this));
        }

    }

    /**
     * Passes the current vehicle, organisation and user ids on, and opens the goods list when
     * hasGoods is true or the add-goods screen when it is false.
     */
    protected final void startGoodsActivity() {
        Intent intent = new Intent();
        intent.putExtra("car_id", carId);
        intent.putExtra("org_id", orgId);
        intent.putExtra("user_id", userId);
        intent.putExtra("hasgoods", hasGoods);

        if (hasGoods) {
            intent.setClass(getApplication(), GoodsListActivity.class);
        } else {
            intent.setClass(getApplicationContext(), AddGoodsActivity.class);
        }

        // Uses request code 100, so a result code of 100 from either screen makes onActivityResult
        // close this activity as well.
        startActivityForResult(intent, albumRequestCode);
    }

}
