/*
 * Collects a vehicle's plate number, plate color and three photos, checks the plate's binding
 * state with the server, requests an SMS verification code, and then uploads everything as one
 * bind request. Tapping a photo stores the slot in tag and runs the camera and storage permission
 * chain. It then opens a camera-or-gallery dialog and passes the chosen image through
 * SimpleCropViewActivity; the cropped path that comes back lands in cppath, dlppath or dlfppath
 * according to tag. The send-code button validates the form with onSendClick, then either sends
 * the code directly or asks bindState, whose answer decides who receives the code and whether
 * isAdd still allows submitting. The submit button validates again, requires the typed code, and
 * posts the form through httpBindCar; form fields and photo paths survive recreation through the
 * saved-state bundle.
 */
package com.welranex.financepay.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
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
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.welranex.financepay.R;
import com.welranex.financepay.entity.HighSpeed;
import com.welranex.http.HttpUtil;
import com.welranex.http.JsonHandler;
import com.welranex.utils.FileUtil;
import com.welranex.utils.LicenseKeyboardUtil;
import com.welranex.utils.PathUtil;
import com.welranex.utils.PreferencesUtils;
import com.welranex.view.MessageDialog;
import com.welranex.view.RoundImageView;
import com.welranex.view.UpLoadImgDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registered as the click listener for the page layout, the three plate-color rows, the three
 * photo views, the plate field and the submit button; onClick dispatches on the view id.
 */
public class NewBinderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The camera request in startCamera passes the literal 1, which equals this constant, so the
     * camera result lands in this case of onActivityResult.
     */
    public static final int RESULT_CAMERA_ACTIVITY = 1; // 调取照相机的返回值
    public static final int RESULT_GALLERY_ACTIVITY = 2; // 调取相册的返回值
    /**
     * Request code for the crop screen; its result carries the cropped file path under the
     * filepath extra.
     */
    public static final int RESULE_ZOOM_PICTRUE = 101; // 调取索放图片的返回值

    private RelativeLayout ll_newbinder; // 整个布局
    public String TAG = "NewBinderActivity"; // 测试字段
    private LinearLayout ll_yellow; // 黄牌的
    private LinearLayout ll_blue; // 蓝牌的
    private LinearLayout ll_green; // 绿牌的
    private CheckBox tv_yellow; // 黄车牌图样
    private CheckBox tv_blue; // 蓝车牌图样
    private CheckBox tv_green; // 绿车牌图样
    private ImageView image_carnumber; // 车的样式
    private RoundImageView binderCar; // 车辆的图片
    private RoundImageView binderPaper; // 行驶证的图片
    /**
     * Holds "1", "2" or "3" for the photo slot tapped last; setImageToView ignores cropped images
     * while it is still "0".
     */
    private String tag = "0"; // 判断图片被点击的类型
    /**
     * Output target handed to the camera; onActivityResult falls back to it when the camera result
     * carries no data URI, and it is kept across recreation through the saved bundle.
     */
    private Uri cameraUri = null; // 相机保存图片的Uri
    private UpLoadImgDialog upLoadImgDialog; //设置相册图片上传的弹出窗口
    private RoundImageView image_binderPaperfb;//副本
    private Button verificationCodeBtn; // 发送验证码
    /**
     * Holds "yellow", "blue", "green" or empty; it changes only through setPlateColor or restores,
     * and it selects the plate-length rule in onSendClick.
     */
    private String plateColor = ""; // 车牌上色的颜色
    private EditText verCodeEdit; // 验证码的输入框
    /**
     * Absolute path of the cropped image shown in binderCar, uploaded as the cp part.
     */
    private String cppath = null; // 车辆正面照片的缓存
    /**
     * Absolute path of the cropped image shown in binderPaper, uploaded as the dlp part.
     */
    private String dlppath = null; // 行驶证正面照片的缓存
    /**
     * Absolute path of the cropped image shown in image_binderPaperfb, uploaded as the dlsp part.
     */
    private String dlfppath = null; // 行驶证副本照片的缓存
    private TextView carNoEdit; // 车牌号
    private TextView tv_carColor; // 车辆颜色设置
    private SpannableString msp = null; // 车辆颜色设置的变换
    private LicenseKeyboardUtil licenseKeyboardUtil; // 车牌的自定义键盘
    private Button butn_caibinder_adds; // 车辆提交
    /**
     * uCode taken from the bindState answer; when the plate is BINDED the verification code is
     * sent to this value instead of getCode().
     */
    private String binduser = ""; // 获取被绑定的用户
    /**
     * Cleared by bindState answers that forbid the plate; while it is false the submit button does
     * nothing.
     */
    private boolean isAdd = true; //设置是否可以继续添加车辆---true可以添加---
    private MessageDialog messagedialog; // 车牌的dialog
    /**
     * Refreshed from carNoEdit by onSendClick and by the text watcher once eight characters are
     * present.
     */
    private String carNo; //车牌号

    /**
     * Order matters: views must exist before saved state paints images into them, and intent
     * extras are applied last so a plate passed in by the caller overrides a restored one.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_newbinder);
        setTitle("车辆认证");
        showBackImage(true);
        initViews();
        saveInstanceState(savedInstanceState);
        ActivityToData();
    }

    /**
     * 保存页面使用
     *
     * @param savedInstanceState
     */
    private void saveInstanceState(Bundle savedInstanceState) {
        // Null on a fresh start; the keys read below are the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            carNo = savedInstanceState.getString("carNo");
            plateColor = savedInstanceState.getString("plateColor");
            tag = savedInstanceState.getString("tag");
            cppath = savedInstanceState.getString("cppath");
            dlppath = savedInstanceState.getString("dlppath");
            dlfppath = savedInstanceState.getString("dlfppath");
            // The URI was saved as its string form, so it is parsed back here.
            cameraUri = Uri.parse(savedInstanceState.getString("cameraUri"));
            if (!TextUtils.isEmpty(dlppath)) {
                // Restored images are decoded from the file at full size, unlike setImageToView,
                // which scales them to the view.
                Bitmap bitmap = BitmapFactory.decodeFile(dlppath);
                binderPaper.setImageBitmap(bitmap);
            }
            if (!TextUtils.isEmpty(cppath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(cppath);
                binderCar.setImageBitmap(bitmap);
            }
            if (!TextUtils.isEmpty(dlfppath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(dlfppath);
                image_binderPaperfb.setImageBitmap(bitmap);
            }
            // The plate color is reapplied only when a plate number was saved as well.
            if (!TextUtils.isEmpty(carNo)) {
                if ("yellow".equals(plateColor)) {

                    setPlateColor(1);
                } else if ("blue".equals(plateColor)) {

                    setPlateColor(2);
                } else if ("green".equals(plateColor)) {

                    setPlateColor(3);
                }

            }
            if (!TextUtils.isEmpty(carNo)) {
                carNoEdit.setText(carNo);
            }


        }
    }

    /**
     * 用于免卡绑定车的跳转时
     */
    private void ActivityToData() {
        // If either extra is non-empty, the plate is prefilled and the plate field and all three
        // color rows are disabled, so the caller's plate cannot be changed on this page.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("carNo")) || !TextUtils.isEmpty(getIntent().getStringExtra("plateColor"))) {
            carNoEdit.setText(getIntent().getStringExtra("carNo"));
            plateColor = getIntent().getStringExtra("plateColor");
            carNoEdit.setEnabled(false);
            ll_blue.setEnabled(false);
            ll_green.setEnabled(false);
            ll_yellow.setEnabled(false);
            // An unknown or empty color leaves no row checked, and onSendClick then stops
            // submission at its color check.
            if ("yellow".equals(plateColor)) {
                setPlateColor(1);
            } else if ("blue".equals(plateColor)) {
                setPlateColor(2);
            } else if ("green".equals(plateColor)) {
                setPlateColor(3);

            }
        }
    }

    /**
     * 初始化UI控件
     */
    public void initViews() {
        ll_newbinder = (RelativeLayout) findViewById(R.id.ll_newbinder);
        ll_newbinder.setOnClickListener(this);
        tv_yellow = (CheckBox) findViewById(R.id.tv_yellow);
        tv_blue = (CheckBox) findViewById(R.id.tv_blue);
        tv_green = (CheckBox) findViewById(R.id.tv_green);
        binderCar = (RoundImageView) findViewById(R.id.image_binderCar1);
        binderPaper = (RoundImageView) findViewById(R.id.image_binderPaper1);
        image_binderPaperfb = (RoundImageView) findViewById(R.id.image_binderPaperfb);
        butn_caibinder_adds = (Button) findViewById(R.id.butn_caibinder_adds);
        butn_caibinder_adds.setOnClickListener(this);
        ll_yellow = (LinearLayout) findViewById(R.id.ll_yellow);
        ll_yellow.setOnClickListener(this);
        ll_blue = (LinearLayout) findViewById(R.id.ll_blue);
        ll_blue.setOnClickListener(this);
        ll_green = (LinearLayout) findViewById(R.id.ll_green);
        ll_green.setOnClickListener(this);
        // 车牌的图片
        image_carnumber = (ImageView) findViewById(R.id.image_carnumber);
        tv_carColor = (TextView) findViewById(R.id.tv_carColor);
        // Colors characters 0 and 1 of the label's existing text; the label must hold at least two
        // characters or setSpan throws.
        msp = new SpannableString(tv_carColor.getText());
        msp.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.reddrak)),
                0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_carColor.setText(msp);
        binderCar.setOnClickListener(this);
        binderPaper.setOnClickListener(this);
        image_binderPaperfb.setOnClickListener(this);
        verificationCodeBtn = (Button) findViewById(R.id.btn_verification_code);
        verificationCodeBtn.setOnClickListener(new BaseActivity.NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                // onSendClick returns true when anything is missing, so no request goes out until
                // the form is complete.
                if (!onSendClick()) {
                    // The NoCards extra "isBinded" skips the bindState lookup and sends the code
                    // straight to getCode(); every other value asks bindState first.
                    if ("isBinded".equals(getIntent().getStringExtra("NoCards"))) {
                        httpVerificationCode(getCode());
                    } else {
                        if ("add".equals(getIntent().getStringExtra("NoCards"))) {
                            // For "add" the plate and color inputs are locked at once, before the
                            // server answers; otherwise they are locked only after an SMS is sent.
                            httpGetBinderState(carNo, plateColor);
                            UnEnabled();
                        } else {
                            httpGetBinderState(carNo, plateColor);
                        }

                    }

                }
                verCodeEdit.setCursorVisible(false);
            }
        });
        verCodeEdit = (EditText) findViewById(R.id.edit_ver_code);
        carNoEdit = (TextView) findViewById(R.id.edit_carNo);
        carNoEdit.setOnClickListener(this);
        carNoEdit.addTextChangedListener(mTextWatcher);
        // Shows the cursor when the field is pressed; returning false lets the EditText still
        // handle the touch for focus and the soft keyboard.
        verCodeEdit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    verCodeEdit.setCursorVisible(true);
                }
                return false;
            }
        });


    }

    /**
     * 展示弹出窗口
     */
    private void showImageDialog() {
        // The dialog is created once and reused for later photo taps.
        if (upLoadImgDialog == null) {
            upLoadImgDialog = new UpLoadImgDialog(this, new ImageListener());
        }
        upLoadImgDialog.show();
    }

    /**
     * Both choices dismiss the dialog first; the camera choice goes through startCamera, and the
     * gallery choice picks from external images with RESULT_GALLERY_ACTIVITY.
     */
    class ImageListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dialog_camera: // 相机
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }
                    startCamera();
                    break;
                case R.id.tv_dialog_gallery: // 相册
                    if (upLoadImgDialog != null) {
                        upLoadImgDialog.dismiss();
                    }
                    // 调用相册
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, RESULT_GALLERY_ACTIVITY);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Repeats the same checks as the send-code button, then also requires a typed code before
     * submitting.
     */
    public void onAddClick() {
        if (onSendClick())
            return;
        String verCode = verCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(verCode)) {
            showToast("请输入验证码");
            return;
        }
        // The path arguments follow httpBindCar's parameter order, so dlfppath becomes dlsp,
        // cppath becomes cp and dlppath becomes dlp.
        httpBindCar(getCode(), carNo,
                dlfppath, cppath, dlppath, verCode, plateColor);

    }

    /**
     * 验证信息
     */
    private Boolean onSendClick() {
        // Shows the toast for the first failed check and returns true, or returns false when every
        // check passes; it also hides the plate keyboard and refreshes carNo from the field.
        hideShow();
        carNo = carNoEdit.getText().toString().trim();
        if (TextUtils.isEmpty(carNo)) {
            showToast("请输入车牌号");
            return true;
        }
        // Yellow and blue plates must be exactly 7 characters and must also pass FileUtil.IsCarNo;
        // a 6-character blue plate fails here with the length toast.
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

        // Green plates need exactly 8 characters and get no format check; with no color chosen, no
        // length rule applies, but the final color check still stops submission.
        if ("green".equals(plateColor)
                && 8 != carNo.length()) {
            showToast("请填写正确长度的车牌");
            return true;
        }
        if (TextUtils.isEmpty(cppath)) {
            showToast("请添加车辆正面照");
            return true;
        }

        if (TextUtils.isEmpty(dlppath)) {
            showToast("请添加行驶证照片");
            return true;
        }

        if (TextUtils.isEmpty(dlfppath)) {
            showToast("请添加行驶证副本");
            return true;
        }
        if (TextUtils.isEmpty(plateColor)) {
            showToast("请选择车牌颜色");
            return true;
        }
        return false;
    }

    // 照相机的调用
    private void startCamera() {
        // 调用系统的拍照功能
        File f = new File(PathUtil.getFilepath("/jsonb"),
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                        + ".jpg");
        // The target file above sits in the PathUtil jsonb folder and is named from the current
        // time in yyyyMMdd_HHmmss form with a .jpg suffix.
        Intent cameraIntent;
        // From Android N a file URI cannot be handed to another app. A MediaStore row whose DATA
        // column is the target path is therefore inserted, and its content URI is used; older
        // versions pass the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            ContentValues contentValues = new ContentValues(1);//新建一个列
            contentValues.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());//添加图片路径
            cameraUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);//获取图片uri
        } else {
            cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            cameraUri = Uri.fromFile(f);
        }
        // insert can return null; in that case the camera is not started and only a toast appears.
        if (cameraUri == null) {
            showToast("获取图片失败");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The literal 1 equals RESULT_CAMERA_ACTIVITY, which is how onActivityResult recognises
        // this result.
        startActivityForResult(cameraIntent, 1);

    }

    /**
     * 6.0手机进行权限判定
     */
    private void checkCameraPermission() {
        // Camera permission is checked first with request code 3, then storage with request code
        // 6; the image dialog opens only once both are held, and below API 23 it opens directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
                return;
            } else {
                //有权限
                checkWriteStoragePermission();
            }
        } else {
            //不需要权限
            checkWriteStoragePermission();
        }
    }


    /**
     * 6.0手机进行SD卡读写权限判定
     */
    private void checkWriteStoragePermission() {
        // Reached only after camera permission is held or not required.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 6);
                return;
            } else {
                //有权限
                showImageDialog();
            }
        } else {
            //不需要权限
            showImageDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 3 granted continues to the storage check. Code 6 granted restarts from the camera
        // check, which now passes and falls through to storage and the dialog. A denial only shows
        // a toast, and an empty result array does nothing.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWriteStoragePermission();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showToast("相机权限被限制，请在设置中修改");
            }
        } else if (requestCode == 6) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkCameraPermission();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showToast("请开启sd卡读写权限，否则无法正常使用");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.butn_caibinder_adds:
                // After a forbidding bindState answer sets isAdd to false, the submit button
                // becomes a no-op.
                if (isAdd) {
                    onAddClick();
                    verCodeEdit.setCursorVisible(false);
                }

                break;
            case R.id.edit_carNo: // 车牌输入车牌上添加一个自定义键盘
                // The plate keyboard is built on the first tap and toggled on later taps.
                if (licenseKeyboardUtil == null) {
                    licenseKeyboardUtil = new LicenseKeyboardUtil(NewBinderActivity.this,
                            carNoEdit);
                    licenseKeyboardUtil.showKeyboard();
                } else if (licenseKeyboardUtil.IsShow()) {
                    hideShow();
                } else {
                    licenseKeyboardUtil.showKeyboard();
                }
                verCodeEdit.setCursorVisible(false);
                // The system soft keyboard is hidden too, so it does not cover the custom plate
                // keyboard.
                softinput();
                break;
            case R.id.image_binderCar1: // 车辆图片1
                // The slot is recorded before the permission chain starts, so the value is already
                // set when the cropped image returns.
                tag = "1";
                checkCameraPermission();
                hideInput();
                break;
            case R.id.image_binderPaper1: // 行驶证图片2
                tag = "2";
                checkCameraPermission();
                hideInput();
                break;
            case R.id.image_binderPaperfb: // 行驶证副本
                tag = "3";
                checkCameraPermission();
                hideInput();
                break;
            case R.id.ll_yellow: // 黄色车牌选择
                hideInput();
                setPlateColor(1);
                break;
            case R.id.ll_blue: // 蓝色车牌选择
                hideInput();
                setPlateColor(2);
                break;
            case R.id.ll_green: // 绿色车牌选择
                hideInput();
                setPlateColor(3);
                break;
            case R.id.ll_newbinder: // 页面布局
                hideInput();
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏键盘和软键盘，并设置验证码的状态
     */
    private void hideInput() {
        // Hides the plate keyboard and the soft keyboard and hides the code cursor; it runs before
        // every non-text tap.
        hideShow();
        softinput();
        verCodeEdit.setCursorVisible(false);
    }

    /**
     * 隐藏自定义键盘
     */
    private void hideShow() {
        if (licenseKeyboardUtil != null) {
            if (licenseKeyboardUtil.IsShow()) {
                licenseKeyboardUtil.hideKeyboard();
            }
        }
    }

    /**
     * 设置车牌颜色
     *
     * @param code
     */
    private void setPlateColor(final int code) {
        // Codes 1, 2 and 3 map to yellow, blue and green. Each code checks its own box, unchecks
        // the other two and swaps the plate picture, so at most one box is checked; any other code
        // changes nothing.
        switch (code) {
            case 1: //黄色车牌
                tv_yellow.setChecked(true);
                tv_blue.setChecked(false);
                tv_green.setChecked(false);
                plateColor = "yellow";
                image_carnumber.setBackgroundResource(R.mipmap.caryellow);
                break;
            case 2: //蓝色车牌
                tv_blue.setChecked(true);
                tv_yellow.setChecked(false);
                tv_green.setChecked(false);
                plateColor = "blue";
                image_carnumber.setBackgroundResource(R.mipmap.carblue);
                break;
            case 3://绿色车牌
                tv_green.setChecked(true);
                tv_yellow.setChecked(false);
                tv_blue.setChecked(false);
                plateColor = "green";
                image_carnumber.setBackgroundResource(R.mipmap.cargreen);
                break;
            default:
                break;
        }

    }

    @SuppressLint("SimpleDateFormat")
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here, so the crop screen never opens for them and the
        // existing photos stay.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case RESULT_CAMERA_ACTIVITY: //相机传入数据
                // When the camera wrote to EXTRA_OUTPUT, data often carries no URI, so the code
                // falls back to cameraUri; either way the URI is turned into a file path for the
                // crop screen.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    Intent intent = new Intent(NewBinderActivity.this, SimpleCropViewActivity.class);
                    intent.putExtra("path", PathUtil.getPath(this, uri));
                    Log.d("path", "" + PathUtil.getPath(this, uri));
                    startActivityForResult(intent, RESULE_ZOOM_PICTRUE);
                } else {
                    Uri uri = cameraUri;
                    Log.d("path", "data为空");
                    Intent intent = new Intent(NewBinderActivity.this, SimpleCropViewActivity.class);
                    intent.putExtra("path", PathUtil.getPath(this, uri));
                    startActivityForResult(intent, RESULE_ZOOM_PICTRUE);
                }
                break;
            case RESULT_GALLERY_ACTIVITY: // 调用相册
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // URIs with an authority are resolved through the DATA column, and a missing
                    // row or column shows a toast and stops; without an authority, the URI path
                    // itself is used as the file path.
                    if (!TextUtils.isEmpty(uri.getAuthority())) {
                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor == null) {
                            showToast("图片未找到");
                            return;
                        }
                        if (!cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                            cursor.close();
                            showToast("图片未找到");
                            return;
                        }
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        cursor.close();
                        Intent intent = new Intent(NewBinderActivity.this, SimpleCropViewActivity.class);
                        intent.putExtra("path", path);
                        startActivityForResult(intent, RESULE_ZOOM_PICTRUE);
                    } else {
                        Intent intent = new Intent(NewBinderActivity.this, SimpleCropViewActivity.class);
                        intent.putExtra("path", uri.getPath());
                        startActivityForResult(intent, RESULE_ZOOM_PICTRUE);
                    }
                } else {
                    showToast("图片未找到");
                }
                break;
            case RESULE_ZOOM_PICTRUE: // 图片裁剪
                // A result without the filepath extra leaves every photo and path unchanged.
                if (data != null && data.getStringExtra("filepath") != null) {
                    setImageToView(data.getStringExtra("filepath"));
                }
                break;
            default:
                break;
        }

    }


    /**
     * 获取截取的调用相册或相机的照片
     *
     * @param picturepath
     */
    private void setImageToView(String picturepath) {
        // Each branch decodes the image scaled to the target view's current size and stores the
        // path only after decoding succeeds, so a failed decode keeps the earlier path and
        // picture.
        if (picturepath == null) {
            return;
        }
        if ("2".equals(tag)) {
            try {
                Bitmap bitmap = FileUtil.createBitmap(picturepath, binderPaper.getWidth(), binderPaper.getHeight());
                binderPaper.setImageBitmap(bitmap);
                dlppath = new File(picturepath).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("图片转换错误");
            }

        } else if ("1".equals(tag)) {
            try {
                Bitmap bitmap = FileUtil.createBitmap(picturepath, binderCar.getWidth(), binderCar.getHeight());
                binderCar.setImageBitmap(bitmap);
                cppath = new File(picturepath).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("图片转换错误");
            }

        } else if ("3".equals(tag)) {
            try {
                Bitmap bitmap = FileUtil.createBitmap(picturepath, image_binderPaperfb.getWidth(), image_binderPaperfb.getHeight());
                image_binderPaperfb.setImageBitmap(bitmap);
                dlfppath = new File(picturepath).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("图片转换错误");
            }
        }
    }


    /**
     * temp keeps the text seen by onTextChanged. Once it reaches eight characters, carNo is
     * refreshed and the plate keyboard closes; typing the eighth character of a green plate closes
     * it, while a 7-character plate leaves it open.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        public void afterTextChanged(Editable s) {
            if (temp.length() >= 8) {
                carNo = carNoEdit.getText().toString().trim();
                if (licenseKeyboardUtil == null) {
                    return;
                } else {
                    if (licenseKeyboardUtil.IsShow()) {
                        licenseKeyboardUtil.hideKeyboard();
                    }
                }
            }
        }
    };


    /**
     * 发送验证码
     *
     * @param codes
     */
    private void httpVerificationCode(String codes) {
        // Posts the given value as mobile with verCodeType checkbind. Callers pass either
        // getCode() or the bound owner's uCode, and success starts the countdown and locks the
        // plate inputs.
        RequestParams params = new RequestParams();
        params.put("mobile", codes);
        params.put("verCodeType", "checkbind");
        params.put("tokenId", gettokenId());
        HttpUtil.post("http://m.pay.example/zpay/mobile/free/sendSms.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                showToast("验证码发送成功");
                yanzheng();
                UnEnabled();
            }

            @Override
            public void onFailuerShowMsg(String errormsg) {
                super.onFailuerShowMsg(errormsg);
                showToast(errormsg);
            }
        });
    }


    /**
     * 提交
     *
     * @param uCode
     * @param carNo
     * @param DrivingLicensePath
     * @param carPhotoPath
     * @param drivingLicensePath
     * @param verCode
     * @param plateColor
     */
    private void httpBindCar(String uCode, String carNo,
                             String DrivingLicensePath, String carPhotoPath,
                             String drivingLicensePath, String verCode, final String plateColor) {
        // Files are attached as the cp, dlp and dlsp parts. If building those parts throws, the
        // stack trace is printed and the method returns before the loading dialog shows or any
        // request is sent.
        final RequestParams params = new RequestParams();
        params.put("uCode", uCode);
        params.put("carNo", carNo);
        params.put("bindCode", "");
        params.put("tokenId", gettokenId());
        try {
            params.put("cp", new File(carPhotoPath));
            params.put("dlp", new File(drivingLicensePath));
            params.put("dlsp", new File(DrivingLicensePath));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // cloudFlag is "true" only when the caller's type extra is NoCard; otherwise it is sent
        // empty.
        if ("NoCard".equals(getIntent().getStringExtra("type"))) {
            params.put("cloudFlag", "true");
        } else {
            params.put("cloudFlag", "");
        }
        params.put("verCode", verCode);
        params.put("plateColor", plateColor);
        // 10 * 1000 gives a 10000 ms timeout, set in HttpUtil before this post.
        HttpUtil.setTimeout(10 * 1000);
        showLoadingDialog(this, "");
        HttpUtil.post("http://m.pay.example/zpay/mobile/free/bindPlate.htm", params, new JsonHandler() {

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Records that a bound car now exists, then routes by the type extra: NoCard opens
                // NoCardActivity and clears the activities above it, while Forecast and every
                // other type simply finish.
                PreferencesUtils.getInstance(NewBinderActivity.this).put("isExistBindCar", "Y");
                showToast("添加成功");
                finalizeLoadingDialog();
                if ("NoCard".equals(getIntent().getStringExtra("type"))) {
                    Intent nocardintent = new Intent(NewBinderActivity.this,
                            NoCardActivity.class);
                    nocardintent.putExtra("name", getIntent()
                            .getStringExtra("name"));
                    nocardintent.putExtra("idnumber", getIntent()
                            .getStringExtra("idnumber"));
                    // The plate comes from the activity field that onSendClick refreshed just
                    // before submission, while the color comes from the method parameter.
                    nocardintent.putExtra("carNo", NewBinderActivity.this.carNo);
                    nocardintent.putExtra("CarPlateColor", plateColor);
                    nocardintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nocardintent);
                    NewBinderActivity.this.finish();
                } else if ("Forecast".equals(getIntent().getStringExtra("type"))) {
                    finish();
                } else {
                    finish();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

                // The loading dialog is also closed here, so it is closed whether the request
                // succeeds or fails.
                finalizeLoadingDialog();
            }

            @Override
            public void onFailuerShowMsg(String errormsg) {
                super.onFailuerShowMsg(errormsg);
                // Two specific server messages are passed to setNull; any other message is shown
                // as a toast.
                if ("重复登录".equals(errormsg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(errormsg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(errormsg);
                }
            }
        });
    }

    /**
     * 验证码获取让软键盘消失
     */
    private void softinput() {
        // Hides the soft keyboard only when the input method manager reports itself active, using
        // the code field's window token.
        if (((InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
            verCodeEdit.setCursorVisible(false);// 再也点不出来了
            ((InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(
                            verCodeEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 验证码的倒计时
    private TimeCount time;

    /**
     * 30000 ms in total with 1000 ms ticks gives about thirty button updates before onFinish
     * re-enables sending; each call builds a new timer and keeps only the latest in time.
     */
    private void yanzheng() {
        time = new TimeCount(30000, 1000);// 构造CountDownTimer对象
        time.start();// 开始计时
    }

    // 页面被回收时保存数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // cameraUri is stored as its string form by concatenation; restore parses it back with
        // Uri.parse.
        outState.putString("carNo", carNo);
        outState.putString("plateColor", plateColor);
        outState.putString("tag", tag);
        outState.putString("cameraUri", cameraUri + "");
        outState.putString("cppath", cppath);
        outState.putString("dlppath", dlppath);
        outState.putString("dlfppath", dlfppath);

        super.onSaveInstanceState(outState);
        Log.d("页面被回收保存页面数据 ", "~~");
    }

    // 按返回按钮关闭Activity

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here by finishing the activity; all other keys get the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.release();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page cancels the countdown and re-enables the button, so a code can be
        // requested again on return.
        if (time != null) {
            time.cancel();
            verificationCodeBtn.setText("发送");
            verificationCodeBtn.setClickable(true);
        }

    }

    @Override
    protected void release() {
        super.release();
        if (time != null) {
            time = null;
        }
    }

    /**
     * 验证车牌
     *
     * @param carNo
     * @param plateColor
     */
    private void httpGetBinderState(String carNo, String plateColor) {
        // Reads the response's value object as HighSpeed; its bindState picks the next step, and
        // its uCode is kept in binduser.
        RequestParams params = new RequestParams();
        params.put("carNo", carNo);
        params.put("plateColor", plateColor);
        params.put("uCode", getCode());
        HttpUtil.post("http://m.pay.example/zpay/mobile/free/bindState.htm", params, new JsonHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonObject value = new JsonParser().parse(response).getAsJsonObject().get("value").getAsJsonObject();
                HighSpeed highspeed = new Gson().fromJson(value, new TypeToken<HighSpeed>() {
                }.getType());
                binduser = highspeed.getuCode();
                // NO_BIND sends the code to the current user, and BINDED sends it to the bound
                // owner. BINDED_MY, BLACK_CAR, BIND_FAIL_MY, BIND_FAIL and BINDING each show a
                // dialog and clear isAdd; an unlisted state sends nothing and leaves isAdd as it
                // was.
                switch (highspeed.getBindState()) {
                    case "NO_BIND":// 未认证，获取验证码
                        // Setting isAdd back to true lets this plate be submitted even if an
                        // earlier answer blocked a different plate.
                        isAdd = true;
                        httpVerificationCode(getCode());
                        break;
                    case "BINDED":// 该车辆认证通过
                        isAdd = true;
                        httpVerificationCode(binduser);
                        // 显示Dialog
                        showMessage("确定", "该车牌已被认证，验证码将发送至被绑定手机号");
                        break;
                    case "BINDED_MY":// 该车辆认该用户已经认证
                        showMessage("确定", "您已添加过该车辆，请勿重复添加");
                        isAdd = false;
                        break;
                    case "BLACK_CAR":// 黑名单
                        showMessage("确定", "该车辆已被加入黑名单，您无法提交该车辆");
                        isAdd = false;
                        break;
                    case "BIND_FAIL_MY"://该车辆认证已被驳回，您无法提交该车辆
                    case "BIND_FAIL":// 认证失败
                        showMessage("确定", "该车辆认证已被驳回，您无法提交该车辆");
                        isAdd = false;
                        break;
                    case "BINDING"://绑定中(尚未进件)
                        showMessage("确定", "该车辆正在审核中，请稍后再试");
                        isAdd = false;

                        break;
                    default:

                        break;
                }
            }

            @Override
            public void onFailuerShowMsg(String errormsg) {
                super.onFailuerShowMsg(errormsg);
                if ("重复登录".equals(errormsg)) {
                    setNull("重复登录");
                } else if ("您的账户已被冻结".equals(errormsg)) {
                    setNull("您的账户已被冻结");
                } else {
                    showToast(errormsg);
                }

            }
        });
    }

    /**
     * 车牌的输入UI状态
     */
    private void UnEnabled() {
        // Disables the plate field and all three color rows, so the plate cannot change after a
        // code was requested for it.
        carNoEdit.setEnabled(false);
        ll_blue.setEnabled(false);
        ll_yellow.setEnabled(false);
        ll_green.setEnabled(false);
    }

    /**
     * 验证码获取倒计时
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            verificationCodeBtn.setText("发送");
            verificationCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick keeps the button unclickable and shows whole seconds by integer division;
            // 12500 ms left shows 12秒.
            verificationCodeBtn.setClickable(false);
            verificationCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    // 设置dislog提供信息
    private void showMessage(String buttonText, String content) {
        // A new MessageDialog is built on every call and replaces the earlier reference.
        messagedialog = new MessageDialog(this, content, buttonText);
        messagedialog.show();
    }

}
