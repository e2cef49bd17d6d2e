/*
 * Shows the vehicle plate binding that matches a bind code from the launching intent, and lets the
 * user resubmit it when the binding was rejected. onCreate reads the bind code, builds the views
 * and queries the server; the bind state in the reply decides whether the three photos are only
 * previewed or the "re-authenticate" button is offered. A photo tap records which slot it is for
 * in tag, runs the camera-then-storage permission chain, and opens a source dialog; the camera or
 * gallery result goes through a crop screen, and the cropped path is stored in cppath, dlppath or
 * dlfppath. Submitting validates the plate, colour and photos, then posts them with an SMS code
 * fetched by the verification button. The entered state is saved and restored across activity
 * recreation.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.BindCar;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.FileUtil;
import com.welranex.utils.LicenseKeyboardUtil;
import com.welranex.utils.PathUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.RemindDialog;
import com.welranex.view.RoundImageView;
import com.welranex.view.UpLoadImgDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BinderItemActivity extends BaseActivity implements View.OnClickListener{
    private String TAG = "BinderItemActivity";
    /*修改绑定车牌号*/
    private RelativeLayout ll_binderitem;
    private ImageView image_carnumber;
    private EditText verCodeEdit;
    private TextView tv_carNo2,tv_authDesc,tv_authTime;
    private LinearLayout ll_yellow2,ll_blue2,ll_green2,ll_auth,rl_modifycarbinder;
    private Button btn_verification_code1,butn_double_button;
    private RoundImageView image_binderCar2,image_binderPaper2,image_binderPaperfb2;
    private CheckBox tv_blue2, tv_yellow2,tv_green2;
    private RemindDialog UpDateDialog;

    /**
     * Sent with both the inquiry and the resubmission; stays null when neither intent extra is
     * present.
     */
    private String bindCode;
    /**
     * Only one countdown runs at a time: yanzheng cancels the previous one, and onDestroy cancels
     * the last.
     */
    private TimeCount time;
    /**
     * Created lazily on the first tap of the plate field, so every other use checks for null
     * first.
     */
    private LicenseKeyboardUtil licenseKeyboardUtil;

    //图片
    //拍照
    public static final int RESULT_CAMERA_ACTIVITY = 1;
    //相册
    public static final int RESULT_GALLERY_ACTIVITY = 2;
    //裁剪
    public static final int RESULE_ZOOM_PICTRUE = 101;
    /**
     * Built once on first use and reused by every later photo tap.
     */
    private UpLoadImgDialog upLoadImgDialog;
    /**
     * Target Uri handed to the camera app; it is the fallback when the camera result carries no
     * data Uri, and it is saved across recreation.
     */
    private Uri cameraUri = null;

    private String carNo;
    /**
     * The three paths are absolute paths of cropped photos. tag "1" is the car photo, "2" the
     * licence and "3" its sub page, and it picks which slot the next crop result fills. plateColor
     * holds "yellow", "blue", "green" or the server's value.
     */
    private String cppath = null, dlppath = null, dlfppath = null, plateColor = "", tag = "0";

    /**
     * Relative server image paths in fixed order: car, licence, licence sub page. previewImg uses
     * the index into this order as the start position.
     */
    private ArrayList<String> urlList;
    private SpannableString msp = null;
    private TextView tv_carColor;

    /**
     * Order matters: views must exist before any restore touches them, and bindCode must be read
     * before the inquiry posts it. The inquiry reply arrives asynchronously, so it can overwrite
     * restored values after they are shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_binderitem);
        setTitle("新增");
        showBackImage(true);
        initView();
        ActivityToData();

        httpInquiryBindCars(bindCode);
        saveInstanceState(savedInstanceState);
    }

    /**
     * highSpeedCode takes priority over carBind; an empty extra counts as absent, so an empty
     * highSpeedCode falls through to carBind.
     */
    private void ActivityToData() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra("highSpeedCode"))){
            bindCode = getIntent().getStringExtra("highSpeedCode");
        }else if (!TextUtils.isEmpty(getIntent().getStringExtra("carBind"))){
            bindCode = getIntent().getStringExtra("carBind");
        }
    }

    /**
     * Restores the fields written by onSaveInstanceState. The plate colour is reapplied only when
     * a plate number was saved. Each photo is decoded from its stored path;
     * BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves that
     * view empty.
     */
    private void saveInstanceState(Bundle bundle){
        //页面被回收保存页面数据
        if (bundle != null){
            carNo = bundle.getString("carNo");
            plateColor = bundle.getString("plateColor");
            tag = bundle.getString("tag");
            cppath = bundle.getString("cppath");
            dlppath = bundle.getString("dlppath");
            dlfppath = bundle.getString("dlfppath");
            cameraUri = Uri.parse(bundle.getString("cameraUri"));

            if (!TextUtils.isEmpty(carNo)){
                if ("yellow".equals(plateColor)){
                    setPlateColor(1);
                }else if ("blue".equals(plateColor)){
                    setPlateColor(2);
                }else if ("green".equals(plateColor)){
                    setPlateColor(3);
                }
            }
            if (!TextUtils.isEmpty(carNo)){
                tv_carNo2.setText(carNo);
            }
            if (!TextUtils.isEmpty(dlppath)){
                Bitmap bitmap = BitmapFactory.decodeFile(dlppath);
                image_binderPaper2.setImageBitmap(bitmap);
            }
            if (!TextUtils.isEmpty(cppath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(cppath);
                image_binderCar2.setImageBitmap(bitmap);
            }
            if (!TextUtils.isEmpty(dlfppath)){
                Bitmap bitmap = BitmapFactory.decodeFile(dlfppath);
                image_binderPaperfb2.setImageBitmap(bitmap);
            }
        }
    }
    /*
    * view
    * */
    private void initView() {
        // Caches every view and routes taps on the plate field, colour rows, photos, code button
        // and background to onClick.
        urlList = new ArrayList<>();

        //  修改车辆绑定
        rl_modifycarbinder = (LinearLayout) findViewById(R.id.rl_modifycarbinder);
        //修改车辆绑定
        btn_verification_code1 =(Button)findViewById(R.id.btn_verification_code1);
        btn_verification_code1.setOnClickListener(this);
        tv_carNo2 = (TextView)findViewById(R.id.tv_carNo2);
        tv_carNo2.setOnClickListener(this);
        tv_yellow2 = (CheckBox)findViewById(R.id.tv_yellow2);
        tv_blue2 = (CheckBox)findViewById(R.id.tv_blue2);
        tv_green2 = (CheckBox)findViewById(R.id.tv_green2);
        ll_yellow2 = (LinearLayout)findViewById(R.id.ll_yellow2);
        ll_yellow2.setOnClickListener(this);
        ll_blue2 = (LinearLayout)findViewById(R.id.ll_blue2);
        ll_blue2.setOnClickListener(this);
        ll_green2 = (LinearLayout) findViewById(R.id.ll_green2);
        ll_green2.setOnClickListener(this);
        //车辆及行驶证照片
        image_binderCar2 = (RoundImageView) findViewById(R.id.image_binderCar2);
        image_binderCar2.setOnClickListener(this);
        image_binderPaper2 = (RoundImageView) findViewById(R.id.image_binderPaper2);
        image_binderPaper2.setOnClickListener(this);
        image_binderPaperfb2 = (RoundImageView) findViewById(R.id.image_binderPaperfb2);
        image_binderPaperfb2.setOnClickListener(this);
        image_carnumber = (ImageView) findViewById(R.id.image_carnumber);
        butn_double_button = (Button)findViewById(R.id.butn_double_button);
        tv_carColor = (TextView)findViewById(R.id.tv_carColor);
        // Colours only the first two characters of the label's current text, so the label needs at
        // least two characters or setSpan throws.
        msp = new SpannableString(tv_carColor.getText());
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.reddrak)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_carColor.setText(msp);

        ll_auth = (LinearLayout)findViewById(R.id.ll_auth);
        tv_authDesc = (TextView)findViewById(R.id.tv_authDesc);
        tv_authTime = (TextView)findViewById(R.id.tv_authTime);

        ll_binderitem = (RelativeLayout) findViewById(R.id.ll_binderitem);
        ll_binderitem.setOnClickListener(this);

        verCodeEdit = findViewById(R.id.edit_ver_code1);
        // Shows the cursor when the code field is pressed.
        verCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Action 0 is MotionEvent.ACTION_DOWN. Returning false lets the EditText still
                // handle the touch itself, so it gains focus normally.
                if (motionEvent.getAction() == 0){
                    verCodeEdit.setCursorVisible(true);
                }
                return false;
            }
        });
    }
    /**
     * Nearly every branch first closes the plate keyboard and the system keyboard and hides the
     * code cursor, so at most one input method is on screen at a time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_binderitem://点击空白处 软件盘隐藏
                hideShow();
                softinput();
                verCodeEdit.setCursorVisible(false);
                break;
            case R.id.tv_carNo2://输入车牌号码
                // Toggles the custom plate keyboard: it is created and shown on the first tap,
                // then each later tap hides it when shown and shows it otherwise.
                if (licenseKeyboardUtil == null){
                    licenseKeyboardUtil = new LicenseKeyboardUtil(BinderItemActivity.this, tv_carNo2);
                    licenseKeyboardUtil.showKeyboard();
                }else if (licenseKeyboardUtil.IsShow()){
                    hideShow();
                }else {
                    licenseKeyboardUtil.showKeyboard();
                }
                softinput();
                verCodeEdit.setCursorVisible(false);
                break;

            case R.id.btn_verification_code1://获取验证码
                hideShow();
                softinput();
                // getCode() is sent as the mobile number, with "checkbind" as the code type.
                httpVerificationCode(getCode(),"checkbind");
                verCodeEdit.setCursorVisible(false);
                break;
            case R.id.image_binderCar2:
                hideShow();
                softinput();
                // tag must be set before the permission chain starts, because setImageToView reads
                // it only when the crop result returns.
                tag = "1";
                checkCameraPermission();
                verCodeEdit.setCursorVisible(false);
                break;
            case R.id.image_binderPaper2:
                hideShow();
                softinput();
                tag = "2";
                checkCameraPermission();
                verCodeEdit.setCursorVisible(false);
                break;
            case R.id.image_binderPaperfb2:
                hideShow();
                softinput();
                tag = "3";
                checkCameraPermission();
                verCodeEdit.setCursorVisible(false);
                break;
            case R.id.ll_yellow2:
                hideShow();
                softinput();
                setPlateColor(1);
                verCodeEdit.setCursorVisible(false);
                break;
            case R.id.ll_blue2:
                hideShow();
                softinput();
                setPlateColor(2);
                verCodeEdit.setCursorVisible(false);
                break;
            case R.id.ll_green2:
                hideShow();
                softinput();
                setPlateColor(3);
                verCodeEdit.setCursorVisible(false);
                break;
        }
    }

    // 1黄牌 2蓝牌 3绿牌
    private void setPlateColor(int color) {
        switch (color) {
            case 1:
                tv_yellow2.setChecked(true);
                tv_blue2.setChecked(false);
                tv_green2.setChecked(false);
                plateColor = "yellow";
                image_carnumber.setBackgroundResource(R.mipmap.caryellow);
                break;

            case 2:
                tv_blue2.setChecked(true);
                tv_yellow2.setChecked(false);
                tv_green2.setChecked(false);
                plateColor = "blue";
                image_carnumber.setBackgroundResource(R.mipmap.carblue);
                break;

            case 3:
                tv_green2.setChecked(true);
                tv_blue2.setChecked(false);
                tv_yellow2.setChecked(false);
                plateColor = "green";
                image_carnumber.setBackgroundResource(R.mipmap.cargreen);
                break;
        }
    }

    /**
     * Hides the system keyboard for the window that holds the code field, but only while the input
     * method reports that it is active.
     */
    private void softinput() {
        if (((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).isActive()) {
            verCodeEdit.setCursorVisible(false);
            ((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(verCodeEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void hideShow() {
        if (licenseKeyboardUtil != null && licenseKeyboardUtil.IsShow()){
            licenseKeyboardUtil.hideKeyboard();
        }
    }

    /* 选择图片来源 */
    private void showImageDialog() {
        // Reuses the dialog; its ImageListener handles the gallery and camera buttons.
        if (upLoadImgDialog == null) {
            upLoadImgDialog = new UpLoadImgDialog(this, new ImageListener());
        }
        upLoadImgDialog.show();
    }

    /**
     * Fetches the binding for bindCode. The JSON reply's "value" object is mapped to a BindCar.
     * State "0" means under review and "1" means approved: in both the photo taps switch to
     * previews and the submit button is hidden. States "3" and "4" allow resubmission. Every reply
     * then shows the plate, locks the colour choice and loads the three photos.
     */
    private void httpInquiryBindCars(String bindCode) {
        RequestParams params = new RequestParams();
        params.put("bindCode",bindCode);
        params.put("tokenId", gettokenId());
        HttpUtil.post("http://m.carpay.example/zpay/mobile/free/bindCarInfo.htm", params, new JsonHandler(){
            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                // The reply is expected to be a JSON object whose "value" member is itself an
                // object.
                JsonObject jsonObject = new JsonParser().parse(msg).getAsJsonObject();
                String m = jsonObject.get("value").getAsJsonObject().toString();
                BindCar bindCarInfo = new Gson().fromJson(m,  new TypeToken<BindCar>(){}.getType());
                String carImg = bindCarInfo.getCarPhoto();
                String dlImg = bindCarInfo.getDrivingLicensePhoto();
                String dlfImg = bindCarInfo.getDrivingLicenseSubPage();

                //0认证审核中 1认证通过 3认证驳回 3、4可重新认证
                if ("0".equals(bindCarInfo.getBindState())){
                    setTitle("认证审核中");
                    // Rebuilt on each reply so that preview index 0, 1 and 2 match the car,
                    // licence and sub page photos.
                    urlList.clear();
                    urlList.add(carImg);
                    urlList.add(dlImg);
                    urlList.add(dlfImg);
                    butn_double_button.setVisibility(View.GONE);
                    // Replacing the listener sends these taps to preview instead of onClick, so no
                    // photo can be picked in this state.
                    image_binderCar2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewImg(image_binderCar2 , urlList,0);
                        }
                    });
                    image_binderPaper2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewImg(image_binderPaper2 , urlList,1);
                        }
                    });
                    image_binderPaperfb2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewImg(image_binderPaperfb2 , urlList,2);
                        }
                    });

                }else if ("1".equals(bindCarInfo.getBindState())){
                    setTitle("认证通过");
                    urlList.clear();
                    urlList.add(carImg);
                    urlList.add(dlImg);
                    urlList.add(dlfImg);
                    image_binderCar2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewImg(image_binderCar2 , urlList,0);
                        }
                    });
                    image_binderPaper2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewImg(image_binderPaper2 , urlList,1);
                        }
                    });
                    image_binderPaperfb2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            previewImg(image_binderPaperfb2 , urlList,2);
                        }
                    });
                    butn_double_button.setVisibility(View.GONE);
                }else if ("3".equals(bindCarInfo.getBindState()) || "4".equals(bindCarInfo.getBindState())){
                    // The auth panel shows the review time; only state "3" adds the rejection
                    // reason and the rejected title.
                    ll_auth.setVisibility(View.VISIBLE);
                    tv_authTime.setText(bindCarInfo.getAuthTime());
                    if ("3".equals(bindCarInfo.getBindState())){
                        setTitle("认证驳回");
                        tv_authDesc.setText("驳回原因："+bindCarInfo.getAuthDesc());
                    }
                    if("4".equals(bindCarInfo.getBindState())){
                    }
                    // Copied from the server because the plate field is disabled below, and
                    // validation and submission read these fields.
                    carNo = bindCarInfo.getCarPlateNo();
                    plateColor = bindCarInfo.getCarPlateColor();

                    butn_double_button.setVisibility(View.VISIBLE);
                    butn_double_button.setText("重新认证");
                    rl_modifycarbinder.setVisibility(View.VISIBLE);

                    // These photos keep their onClick listener here, so enabling them allows
                    // retaking each photo.
                    image_binderCar2.setEnabled(true);
                    image_binderPaper2.setEnabled(true);
                    image_binderPaperfb2.setEnabled(true);
                    tv_carNo2.setEnabled(false);

                    // The re-authenticate button runs validation and submission through
                    // onAddClick.
                    butn_double_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAddClick();
                        }
                    });
                }
                // Colour rows are disabled after this for every state, so the plate colour always
                // comes from the server.
                tv_carNo2.setText(bindCarInfo.getCarPlateNo());
                //失能车牌颜色
                ll_yellow2.setEnabled(false);
                ll_blue2.setEnabled(false);
                ll_green2.setEnabled(false);
                // Only the matching box is checked and none is cleared; an unknown colour leaves
                // the layout's default checks.
                if ("blue".equals(bindCarInfo.getCarPlateColor())){
                    tv_blue2.setChecked(true);
                }else if ("yellow".equals(bindCarInfo.getCarPlateColor())){
                    tv_yellow2.setChecked(true);
                }else if ("green".equals(bindCarInfo.getCarPlateColor())){
                    tv_green2.setChecked(true);
                }

                //Glide加载图片
                if (!isFinishing()){
                    Glide.with(BinderItemActivity.this).load("http://m.carpay.example/zpay/"+carImg)
                            .apply(new RequestOptions().skipMemoryCache(true).error(R.mipmap.banner_default))
                            .into(image_binderCar2);
                    Glide.with(BinderItemActivity.this).load("http://m.carpay.example/zpay/"+dlImg)
                            .apply(new RequestOptions().skipMemoryCache(true).error(R.mipmap.banner_default))
                            .into(image_binderPaper2);
                    Glide.with(BinderItemActivity.this).load("http://m.carpay.example/zpay/"+dlfImg)
                            .apply(new RequestOptions().skipMemoryCache(true).error(R.mipmap.banner_default))
                            .into(image_binderPaperfb2);
                }
            }

            @Override
            public void onFailuerShowMsg(String error_msg) {
                super.onFailuerShowMsg(error_msg);
                if ("重复登录".equals(error_msg)){
                    setNull("重复登录");
                }else if ("您的账户已被冻结".equals(error_msg)){
                    setNull("您的账户已被冻结");
                }else {
                    showToast(error_msg);
                }
            }
        });
    }


    /*
    *
    *点击提交 */
    public void onAddClick() {
        // onSendClick returns true when a check failed, and it has already shown the reason, so
        // this just stops.
        if (onSendClick()) {
            return;
        }

        // The code is trimmed; a blank entry stops here, before any upload.
        String codeNumber = verCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(codeNumber)) {
            showToast("请输入验证码");
            return;
        }

        //向服务器提交认证
        httpBindCar(carNo, cppath, dlppath, dlfppath, codeNumber, plateColor, bindCode);
    }

    /**
     * Validates the input and returns true on the first failure after showing a toast. For
     * example, blue with "ABC123" (6 characters) fails the length check, while a green plate needs
     * exactly 8.
     */
    private Boolean onSendClick() {
        hideShow();
        carNo = tv_carNo2.getText().toString().trim();

        // Reads carNo from the field on every attempt, so the value sent is what is displayed.
        if (TextUtils.isEmpty(carNo)) {
            showToast("请输入车牌号");
            return true;
        }

        // Yellow and blue plates must be 7 characters and also pass FileUtil.IsCarNo; green plates
        // get only the length check.
        if ("yellow".equals(plateColor) || "blue".equals(plateColor)) {
            if (7 != carNo.length()) {
                showToast("请填写正确长度的车牌");
                return true;
            }
            if (!FileUtil.IsCarNo(carNo)) {
                showToast("请输入正确的车牌号");
                return true;
            }
        }

        if ("green".equals(plateColor)) {
            if (8 != carNo.length()) {
                showToast("请填写正确长度的车牌");
                return true;
            }
        }
        try {
            // A slot still showing the camera placeholder has no photo. This is detected by
            // comparing the drawables' constant states, and slots are checked in the order car,
            // licence, sub page.
            if (getResources().getDrawable(R.mipmap.icon_camera2).getConstantState().equals(image_binderCar2.getDrawable().getCurrent().getConstantState())) {
                showToast("请添加车辆正面照");
                return true;
            } else if (getResources().getDrawable(R.mipmap.icon_camera2).getConstantState().equals(image_binderPaper2.getDrawable().getCurrent().getConstantState())) {
                showToast("请添加行驶证照片");
                return true;
            } else if (getResources().getDrawable(R.mipmap.icon_camera2).getConstantState().equals(image_binderPaperfb2.getDrawable().getCurrent().getConstantState())) {
                showToast("请添加行驶证副本");
                return true;
            }
        } catch (Exception e) {
            // Any exception in the photo comparison is only logged, and validation then moves on
            // to the colour check.
            Log.d("添加照片异常", "Exception");
        }
        // An empty colour is rejected last, after the plate and photo checks.
        if (TextUtils.isEmpty(plateColor)) {
            showToast("请选择车牌颜色");
            return true;
        }
        return false;
    }




    /*
     * 照片放大预览
     *
     * **/
    private void previewImg(View iamgeview , ArrayList<String> urlList, int pos){
        // Opens the preview screen with all three URLs and the index to start at.
        Intent intent = new Intent(context, CarBinderPreviewActivity.class);
        intent.putStringArrayListExtra("urlList", urlList);
        intent.putExtra("pos", pos);

        startActivity(intent);
    }

    /**
     * Handles the two source buttons of the upload dialog; each closes the dialog before starting
     * its picker.
     */
    class ImageListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_gallery:
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }

                    // The gallery pick returns a content Uri that onActivityResult resolves under
                    // RESULT_GALLERY_ACTIVITY.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, RESULT_GALLERY_ACTIVITY);
                    break;
                case R.id.tv_dialog_camera:
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }

                    startCamera();
                    break;
            }
        }
    }
    /*
     * 调用系统相机拍照
     */
    private void startCamera() {
        // Builds a timestamp-named jpg path under the app's "/jsonb" directory and asks the camera
        // to write there.
        String filepath = PathUtil.getFilepath("/jsonb");
        SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = fm.format(new Date());
        File vecFile = new File(filepath, fileName + ".jpg");
        Intent intent = null;
        //将拍照结果保存至cameraUri
        if (Build.VERSION.SDK_INT >= 24) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //创建一个用于外部存储的数据连接值
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA,vecFile.getAbsolutePath());
            cameraUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraUri = Uri.fromFile(vecFile);
        }
        // The insert can return null; then no camera is started and the user is told.
        if (cameraUri == null) {
            showToast("获取图片失败");
        } else {
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            // With EXTRA_OUTPUT set, many camera apps return no data Uri, which is why
            // onActivityResult falls back to cameraUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, RESULT_CAMERA_ACTIVITY);
        }
    }

    /**
     * First step of the chain: camera permission (request code 3), then storage permission, then
     * the source dialog. Below API 23 permissions are granted at install, so it goes straight on.
     */
    private void checkCameraPermission(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
            }else {
                checkWriteStoragePermission();
            }
        }else {
            checkWriteStoragePermission();
        }
    }

    /**
     * Second step: storage permission (request code 6); once it is granted the source dialog
     * opens.
     */
    private void checkWriteStoragePermission(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
            }else {
                showImageDialog();
            }
        }else {
            showImageDialog();
        }
    }

    /**
     * A camera grant continues to the storage check. A storage grant restarts at the camera check,
     * which now passes and reaches the dialog. Denials only show a toast, and other request codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //3相机权限 6存储权限
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWriteStoragePermission();
            }else {
                showToast("相机权限被限制，请在设置中修改");
            }
        }else if (requestCode == 6){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            }else {
                showToast("请开启sd卡读写权限，否则无法正常使用");
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result, such as backing out of the camera, is ignored for every
        // request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 调用系统相机返回
            case RESULT_CAMERA_ACTIVITY:
                Uri pic ;
                // Prefers the Uri that the camera returned and otherwise uses the one created in
                // startCamera; PathUtil.getPath turns it into a file path for the crop screen.
                if (data != null && data.getData() != null){
                    pic = data.getData();
                }else {
                    pic = cameraUri;
                }

                Intent intent_back = new Intent(BinderItemActivity.this, SimpleCropViewActivity.class);
                intent_back.putExtra("path", PathUtil.getPath(this, pic));
                startActivityForResult(intent_back, RESULE_ZOOM_PICTRUE);

                break;
            // 调用系统相册返回
            case RESULT_GALLERY_ACTIVITY:
                // Gallery results need a data Uri; without one nothing is cropped.
                if(data==null || data.getData()==null){
                    showToast("图片未找到");
                }else {
                    Uri uridata = data.getData();

                    // A Uri with an authority is queried for its DATA column to get a file path;
                    // one without an authority uses its own path directly.
                    if (!TextUtils.isEmpty(uridata.getAuthority())) {
                        // 查询选择图片
                        Cursor cursor = getContentResolver().query(uridata, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                        if (null == cursor) {
                            showToast("图片未找到");
                            return;
                        }
                        // 获取游标
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // Covers an empty cursor and a provider that lacks the DATA column; the
                        // cursor is closed before leaving.
                        if (!cursor.moveToFirst() || columnIndex < 0) {
                            cursor.close();
                            showToast("图片未找到");
                            return;
                        }
                        // 获取图片路径
                        String imgPath = cursor.getString(columnIndex);
                        cursor.close();

                        Intent intent1 = new Intent(this, SimpleCropViewActivity.class);
                        intent1.putExtra("path", imgPath);
                        startActivityForResult(intent1, RESULE_ZOOM_PICTRUE);
                    } else {
                        Intent intent2 = new Intent(this, SimpleCropViewActivity.class);
                        intent2.putExtra("path", uridata.getPath());
                        startActivityForResult(intent2, RESULE_ZOOM_PICTRUE);
                    }
                }
                break;
            // 调用系统裁剪返回
            case RESULE_ZOOM_PICTRUE:

                // The crop screen returns the cropped file path in "filepath", which
                // setImageToView puts in the slot chosen by tag.
                if (data!=null){
                    String path = data.getStringExtra("filepath");
                    setImageToView(path);
                }
                break;
            default:break;
        }
    }

    private void setImageToView(String path){
        // A null path or an unknown tag changes nothing.
        if (path != null){
            if ("2".equals(tag)){
                Bitmap bitmap;
                try {
                    // Scales the bitmap to the view's current size, so this relies on the view
                    // having been laid out.
                    bitmap = FileUtil.createBitmap(path, image_binderPaper2.getWidth(), image_binderPaper2.getHeight());
                    image_binderPaper2.setImageBitmap(bitmap);
                    File dlFile = new File(path);
                    // The path is stored only after the bitmap is built and shown; on failure the
                    // previous path and image stay.
                    dlppath = dlFile.getAbsolutePath();
                    Log.d("dlppath~~~",dlFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("图片转换错误");
                }
            }else if ("1".equals(tag)){
                Bitmap bitmap;
                try {
                    bitmap = FileUtil.createBitmap(path, image_binderCar2.getWidth(), image_binderCar2.getHeight());
                    image_binderCar2.setImageBitmap(bitmap);
                    File dlpFile = new File(path);
                    cppath = dlpFile.getAbsolutePath();
                    Log.d("cppath1~~~`",dlpFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("图片转换错误");
                }
            } else if ("3".equals(tag)){
                Bitmap bitmap;
                try {
                    bitmap = FileUtil.createBitmap(path, image_binderPaperfb2.getWidth(), image_binderPaperfb2.getHeight());
                    image_binderPaperfb2.setImageBitmap(bitmap);
                    File dlfpFile = new File(path);
                    dlfppath = dlfpFile.getAbsolutePath();
                    Log.d("dlfppath1~~~`",dlfpFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("图片转换错误");
                }
            }
        }
    }

    /*
    *
    *
    * 提交绑定图片
    * **/
    private void httpBindCar(String carNumber, String cppath,String dlppath,String dlfppath,String verCode, String plateColor, String bindCode ) {
        // Posts the binding as multipart form data. Each photo is attached as a File when its path
        // is set and attachable; otherwise that field is sent as an empty string.
        RequestParams params = new RequestParams();
        params.put("uCode", getCode());
        params.put("carNo", carNumber);
        params.put("bindCode", bindCode);
        params.put("verCode", verCode);
        params.put("plateColor", plateColor);
        params.put("tokenId", gettokenId());

        if (!TextUtils.isEmpty(cppath)){
            try {
                params.put("cp", new File(cppath));
            } catch (Exception e) {
                e.printStackTrace();
                params.put("cp", "");
            }
        }else {
            params.put("cp", "");
        }
        if (!TextUtils.isEmpty(dlppath)){
            try {
                params.put("dlp", new File(dlppath));
            } catch (Exception e) {
                e.printStackTrace();
                params.put("dlp", "");
            }
        }else {
            params.put("dlp", "");
        }
        if (!TextUtils.isEmpty(dlfppath)){
            try {
                params.put("dlsp", new File(dlfppath));
            } catch (Exception e) {
                e.printStackTrace();
                params.put("dlsp", "");
            }
        }else {
            params.put("dlsp", "");
        }
        // "true" is sent only when the launching intent's type is "NoCard"; otherwise the flag is
        // empty.
        if ("NoCard".equals(getIntent().getStringExtra("type"))){
            params.put("cloudFlag", "true");
        }else {
            params.put("cloudFlag", "");
        }


        // Raises the shared HttpUtil timeout to 30 s for the upload; onFinish restores 6 s. The
        // setting is shared, so other requests started meanwhile also get 30 s.
        HttpUtil.setTimeout(30000);
        HttpUtil.post("http://m.carpay.example/zpay/mobile/free/bindPlate.htm", params, new JsonHandler(){

            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                showToast("添加成功");
                // Records in preferences that a bound car now exists.
                PreferencesUtils.getInstance(BinderItemActivity.this).put("isExistBindCar", "Y");

                // In the "NoCard" flow it continues to NoCardActivity with the name and ID number
                // passed through plus the submitted colour and plate; otherwise it just closes.
                if ("NoCard".equals(getIntent().getStringExtra("type"))){
                    Intent intent = new Intent(BinderItemActivity.this, NoCardActivity.class);
                    intent.putExtra("name", getIntent().getStringExtra("name"));
                    intent.putExtra("idnumber", getIntent().getStringExtra("idnumber"));
                    intent.putExtra("CarPlateColor", plateColor);
                    intent.putExtra("carNo", carNumber);
                    // CLEAR_TOP reuses an existing NoCardActivity in the task and drops the
                    // activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }else {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the timeout is reset either way.
                HttpUtil.setTimeout(6000);
                super.onFinish();
            }

            @Override
            public void onFailuerShowMsg(String error_msg) {
                super.onFailuerShowMsg(error_msg);
                // Two specific server messages are passed to setNull with the same text; any other
                // message is only shown as a toast.
                if ("重复登录".equals(error_msg)){
                    setNull("重复登录");
                }else if ("您的账户已被冻结".equals(error_msg)){
                    setNull("您的账户已被冻结");
                }else {
                    showToast(error_msg);
                }
            }
        });
    }
    /*
    * 获取验证码
    * */
    private void httpVerificationCode(String uCode,String verCodeType) {
        // Requests an SMS code for the number from getCode(); success starts the resend countdown.
        RequestParams params = new RequestParams();
        params.put("mobile",uCode);
        params.put("verCodeType",verCodeType);
        params.put("tokenId", gettokenId());
        HttpUtil.post("http://m.carpay.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler(){
            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                showToast("验证码发送成功");
                yanzheng();
            }

            @Override
            public void onFailuerShowMsg(String error_msg) {
                super.onFailuerShowMsg(error_msg);
                if ("重复登录".equals(error_msg)){
                    setNull("重复登录");
                }else if ("您的账户已被冻结".equals(error_msg)){
                    setNull("您的账户已被冻结");
                }else {
                    showToast(error_msg);
                }
            }
        });
    }
    /*
    * 验证码失效时间
    * */
    private void yanzheng() {
        // Restarts a 30 s countdown with 1 s ticks; cancelling first keeps two timers from writing
        // the button text at once.
        if (time != null) {
            time.cancel();
        }
        time = new TimeCount(30000, 1000);
        time.start();
    }

    /** * 自定义倒数计时器 */
    public class TimeCount extends CountDownTimer {
        /**
         * Drives the resend button: it stays unclickable and shows the seconds left, then reads
         * "发送" again when time runs out.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            btn_verification_code1.setText("发送");
            btn_verification_code1.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btn_verification_code1.setClickable(false);
            // Integer division drops the fraction, so 12400 ms left shows as 12 seconds.
            btn_verification_code1.setText(millisUntilFinished/1000+"秒");
        }
    }

    /**
     * Keys match saveInstanceState. Photos are saved as file paths only, so they are decoded again
     * on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        //保存页面数据
        bundle.putString("carNo",carNo);
        bundle.putString("plateColor",plateColor);
        bundle.putString("tag",tag);
        // Concatenation turns the Uri into a string so it can go into the bundle.
        bundle.putString("cameraUri",cameraUri + "");
        bundle.putString("cppath",cppath);
        bundle.putString("dlppath",dlppath);
        bundle.putString("dlfppath",dlfppath);
        super.onSaveInstanceState(bundle);
        Log.d("页面被回收保存页面数据","biu~~");
    }

    /**
     * Back closes the screen directly and consumes the key; all other keys take the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        // Stops the countdown so it cannot update the button after the activity is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }


}
